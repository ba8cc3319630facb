/*
 * Factory callback that builds an MpItemsViewModel from the fragment's IS_USER_LIST argument,
 * using false when the bundle or the key is missing.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.viewModel.MpItemsViewModel
import kotlin.jvm.internal.Lambda

internal class MPListFragmentMpItemsViewModelCreator(private val fragment: MPListFragment) :
    Lambda<MpItemsViewModel>(0), () -> MpItemsViewModel {

    override fun invoke(): MpItemsViewModel =
            MpItemsViewModel(fragment.arguments?.getBoolean("IS_USER_LIST") ?: false)

}
