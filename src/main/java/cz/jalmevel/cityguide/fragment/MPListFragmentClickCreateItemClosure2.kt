package cz.jalmevel.cityguide.fragment

internal class MPListFragmentClickCreateItemClosure2(private val receiver: Any?) : () -> Unit {
    override fun invoke() {
        (this.receiver as MPListFragment).createItem()
    }

}
