package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.viewModel.MpItemsViewModel

internal object MPItemsMapFragmentMpItemsViewModelClosure2x1 : () -> MpItemsViewModel {
    override fun invoke(): MpItemsViewModel {
        return MpItemsViewModel(false)
    }
}
