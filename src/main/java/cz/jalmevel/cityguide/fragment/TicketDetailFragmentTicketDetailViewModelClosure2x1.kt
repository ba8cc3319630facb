package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.viewModel.TicketDetailViewModel

internal class TicketDetailFragmentTicketDetailViewModelClosure2x1(private val fragment: TicketDetailFragment) : () -> TicketDetailViewModel {
    override fun invoke(): TicketDetailViewModel {
        return TicketDetailViewModel(fragment.arguments?.getBoolean("PROFI")
                ?: false)
    }
}
