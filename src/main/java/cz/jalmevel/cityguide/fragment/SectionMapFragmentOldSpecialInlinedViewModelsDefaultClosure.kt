package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment

class SectionMapFragmentOldSpecialInlinedViewModelsDefaultClosure(private val fragment: Fragment) : kotlin.Function0<Fragment> {

    override operator fun invoke(): androidx.fragment.app.Fragment {
        return fragment
    }
}
