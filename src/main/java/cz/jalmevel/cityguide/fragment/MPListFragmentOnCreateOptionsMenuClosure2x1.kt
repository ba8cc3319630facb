package cz.jalmevel.cityguide.fragment

import kotlin.jvm.internal.Lambda

internal class MPListFragmentOnCreateOptionsMenuClosure2x1(private val fragment: MPListFragment) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        fragment.showFilterDialog()
    }
}
