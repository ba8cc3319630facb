package cz.jalmevel.cityguide

internal class SchemeHandlerCompanionHandleSpecialsClosure(private val url: ParsedUrl) : () -> Unit {

    override fun invoke() {
        SchemeHandler.handleOpen(url.params)
    }
}
