package cz.jalmevel.cityguide.utils

internal object EditorItemCompanionGetPublishStateStringPublishedClosure2 : () -> String {
    override fun invoke(): String {
        return "Publikováno"
    }
}
