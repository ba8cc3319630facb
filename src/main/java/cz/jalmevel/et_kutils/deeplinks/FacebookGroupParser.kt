/*
 * Parser type that FacebookGroupLink.Factory lazily creates on first access.
 */
package cz.jalmevel.et_kutils.deeplinks

class FacebookGroupParser : LinkParser
{
    override fun parse(text: String): LinkBase
    {
        TODO("not implemented")
    }
}
