/*
 * Builds the onboarding screen in code: a ViewPager2 over the configured onboarding pages, above a
 * single button. The button advances one page, or on the last page asks MainActivity's navigator
 * to open the dashboard. A page-change callback keeps its label at Next before the last page and
 * OK on it. The toolbar is hidden each time the fragment resumes.
 */
package cz.jalmevel.cityguide.fragment.tutorial

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.OnBoardingPage
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp

/**
 * Onboarding: the configured onboarding pages ([TutorialFragment] each) in a pager, with a button that moves to the
 * next page and, on the last one, to the dashboard
 */
class TutorialTabFragment : Fragment() {

    /**
     * With no configured pages the pager is empty.
     */
    private val pages: List<OnBoardingPage> by lazy { c.onBoardingPages ?: listOf() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()

        val viewPager = ViewPager2(context).apply {
            // Zero height with weight 1 lets the pager take all the height left above the button
            // row.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
            adapter = object : FragmentStateAdapter(this@TutorialTabFragment) {
                override fun getItemCount(): Int = pages.size

                // Each page becomes a TutorialFragment built from that page's fields.
                override fun createFragment(position: Int): Fragment = pages[position].let {
                    TutorialFragment.newInstance(it.title, it.text, it.imageUrl, it.type, it.accessibilityText)
                }
            }
        }

        val nextButton = Button(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            setOnClickListener {
                // With no pages, size - 1 is -1, so the first tap goes straight to the dashboard.
                if (viewPager.currentItem < pages.size - 1) {
                    viewPager.currentItem = viewPager.currentItem + 1
                } else {
                    (activity as? MainActivity)?.navigator?.navigateToDashboard()
                }
            }
        }

        fun updateButton(position: Int) {
            nextButton.text = appContext.getString(
                if (position < pages.size - 1) R.string.next else R.string.ok
            )
        }
        // The callback fires only on page changes, so the label for the initial page is set here;
        // with a single page it reads OK at once.
        updateButton(0)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateButton(position)
            }
        })

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(viewPager)
            addView(FrameLayout(context).apply {
                setPadding(getDp(16), getDp(8), getDp(16), getDp(16))
                addView(nextButton)
            })
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.hideToolbar()
    }
}
