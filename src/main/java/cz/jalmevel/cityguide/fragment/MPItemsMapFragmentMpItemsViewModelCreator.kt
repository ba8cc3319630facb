/*
 * A factory that creates a new MpItemsViewModel on every call, passing false.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.viewModel.MpItemsViewModel

internal object MPItemsMapFragmentMpItemsViewModelCreator : () -> MpItemsViewModel {
    override fun invoke(): MpItemsViewModel {
        return MpItemsViewModel(false)
    }
}
