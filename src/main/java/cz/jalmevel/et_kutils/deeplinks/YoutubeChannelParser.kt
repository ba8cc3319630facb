/*
 * Parser type that YoutubeChannelLink.Factory lazily creates on first access.
 */
package cz.jalmevel.et_kutils.deeplinks

class YoutubeChannelParser : LinkParser
{
    override fun parse(text: String): LinkBase
    {
        TODO("not implemented")
    }
}
