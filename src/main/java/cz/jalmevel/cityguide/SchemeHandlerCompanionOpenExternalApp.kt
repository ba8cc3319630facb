/*
 * A no-argument callback that passes the parsed URL's params to SchemeHandler.handleOpen when
 * invoked.
 */
package cz.jalmevel.cityguide

internal class SchemeHandlerCompanionOpenExternalApp(private val url: ParsedUrl) : () -> Unit {

    override fun invoke() {
        SchemeHandler.handleOpen(url.params)
    }
}
