package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment

class BlockCleaningFragmentSpecialInlinedViewModelsDefaultClosure(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment = fragment
}
