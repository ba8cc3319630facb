package cz.norvolix.app

import androidx.fragment.app.Fragment

class NorvolixNewEventsFragmentSpecialInlinedViewModelsDefaultClosure(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
