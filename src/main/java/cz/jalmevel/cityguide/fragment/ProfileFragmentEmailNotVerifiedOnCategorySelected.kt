package cz.jalmevel.cityguide.fragment

/**
 * Selection listener that has no effect on this screen.
 */
internal object ProfileFragmentEmailNotVerifiedOnCategorySelected : (String) -> Unit {

    override fun invoke(s: String) {
        // The picked value is ignored
    }
}
