/*
 * Lets a class expose one MpItemsViewModel through a read-only property.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.viewModel.MpItemsViewModel

interface MpItemsViewModelInterface {
    val mpItemsViewModel: MpItemsViewModel
}
