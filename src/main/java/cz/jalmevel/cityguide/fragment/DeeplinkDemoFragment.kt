/*
 * Shows one button per social network, and each button opens a fixed page, group, profile or
 * channel through a deeplink class. showData builds a fresh model, adds five buttons in a fixed
 * order and hands the model to the adapter. The title set in onCreate is the one prepareNavigation
 * passes to the toolbar.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.deeplinks.FacebookGroupLink
import cz.jalmevel.et_kutils.deeplinks.FacebookPageLink
import cz.jalmevel.et_kutils.deeplinks.InstagramProfileLink
import cz.jalmevel.et_kutils.deeplinks.TwitterUserLink
import cz.jalmevel.et_kutils.deeplinks.YoutubeChannelLink
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class DeeplinkDemoFragment : SectionWidgetFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = getString(R.string.about_application)
    }

    /**
     * Shows the toolbar with a back button and turns off bottom-navigation handling, as for a
     * sub-screen.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(
            title = sectionTitle,
            showBack = true
        )
        (activity as MainActivity).handleBottomNavigation(handle = false)
    }

    override fun showData() {
        val model = MyDynamicWidgetListModel()

        // When the fragment has no activity, this returns before any button is built and the
        // adapter is not updated. Otherwise each click listener keeps this activity to open its
        // link on.
        val context = activity ?: return

        // apply sets the title and listener, and also adds the widget, so the order of these
        // blocks is the order of the buttons in the model.
        W.basicButtonWidget().apply {
            title = appContext.getString(R.string.facebook_page)
            onClickListener = View.OnClickListener {
                // The identifier is passed to the deeplink class unchanged, and openOn receives
                // the activity captured above.
                FacebookPageLink("5550296508").openOn(context)
            }
        }.also { model.add(it) }

        W.basicButtonWidget().apply {
            title = appContext.getString(R.string.facebook_group)
            onClickListener = View.OnClickListener {
                FacebookGroupLink("520031354796965").openOn(context)
            }
        }.also { model.add(it) }

        W.basicButtonWidget().apply {
            title = appContext.getString(R.string.instagram)
            onClickListener = View.OnClickListener {
                InstagramProfileLink("instagram").openOn(context)
            }
        }.also { model.add(it) }

        W.basicButtonWidget().apply {
            title = appContext.getString(R.string.youtube)
            onClickListener = View.OnClickListener {
                YoutubeChannelLink("UCnK9PxMozTYs8ELOvgMNKFA").openOn(context)
            }
        }.also { model.add(it) }

        W.basicButtonWidget().apply {
            title = appContext.getString(R.string.twitter)
            onClickListener = View.OnClickListener {
                TwitterUserLink("nuclearblasteu").openOn(context)
            }
        }.also { model.add(it) }

        // The safe call skips the update when there is no adapter, and the built model is then
        // discarded.
        w.adapter?.updateData(model)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
