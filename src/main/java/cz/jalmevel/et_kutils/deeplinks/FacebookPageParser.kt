/*
 * Parser type that FacebookPageLink.Factory lazily creates on first access.
 */
package cz.jalmevel.et_kutils.deeplinks

class FacebookPageParser : LinkParser
{
    override fun parse(text: String): LinkBase
    {
        TODO("not implemented")
    }
}
