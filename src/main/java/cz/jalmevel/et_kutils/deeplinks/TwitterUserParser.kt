/*
 * Parser type that TwitterUserLink.Factory lazily creates on first access.
 */
package cz.jalmevel.et_kutils.deeplinks

class TwitterUserParser : LinkParser
{
    override fun parse(text: String): LinkBase
    {
        TODO("not implemented")
    }
}
