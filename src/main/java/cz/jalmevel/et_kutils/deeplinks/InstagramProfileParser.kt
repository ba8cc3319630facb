/*
 * Parser type that InstagramProfileLink.Factory lazily creates on first access.
 */
package cz.jalmevel.et_kutils.deeplinks

class InstagramProfileParser : LinkParser
{
    override fun parse(text: String): LinkBase
    {
        TODO("not implemented")
    }
}
