/*
 * Callback run after sharing finishes that hides the fragment's loading indicator.
 */
package cz.jalmevel.cityguide.fragment

class DetailFragmentOnShareFinished(
    private val fragment: DetailFragment
) : () -> Unit {

    override fun invoke() {
        fragment.w.hideLoading()
    }
}
