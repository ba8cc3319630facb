package cz.jalmevel.cityguide.fragment

class DetailFragmentShareClosure1x1x1x1(
    private val fragment: DetailFragment
) : () -> Unit {

    override fun invoke() {
        fragment.w.hideLoading()
    }
}
