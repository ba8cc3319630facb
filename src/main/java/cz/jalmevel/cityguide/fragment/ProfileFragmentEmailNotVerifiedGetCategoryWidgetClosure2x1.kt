package cz.jalmevel.cityguide.fragment

internal object ProfileFragmentEmailNotVerifiedGetCategoryWidgetClosure2x1 : (String) -> Unit {

    override fun invoke(s: String) {
        // The picked value is ignored
    }
}
