package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment

class AdvancedMapFragmentOnActivityCreatedInlinedViewModelsDefaultClosure(private val fragment: Fragment): () -> Fragment {
    override fun invoke() = fragment
}
