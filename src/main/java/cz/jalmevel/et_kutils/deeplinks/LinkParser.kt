package cz.jalmevel.et_kutils.deeplinks

/** Parses a text (URL) into a link. */
interface LinkParser
{
    // The return type is non-null, so every text must produce some link.
    fun parse(text: String): LinkBase
}
