/*
 * Builds a TicketDetailViewModel from the fragment's PROFI argument, passing false when there are
 * no arguments or the key is absent.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.viewModel.TicketDetailViewModel

internal class TicketDetailFragmentTicketDetailViewModelCreator(private val fragment: TicketDetailFragment) : () -> TicketDetailViewModel {
    override fun invoke(): TicketDetailViewModel {
        return TicketDetailViewModel(fragment.arguments?.getBoolean("PROFI")
                ?: false)
    }
}
