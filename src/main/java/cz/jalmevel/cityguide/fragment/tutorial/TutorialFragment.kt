/*
 * Builds one onboarding page as a list of dynamic widgets, driven only by the arguments that
 * newInstance stores. When the base fragment asks the widget provider to load data, the page type
 * read from BUNDLE_TYPE picks the path. NOTIFICATION first fetches the notification config and
 * passes its body to showData, which then calls addNotification. COLORS goes to showColorsData,
 * and any other type or a missing type goes to showData(null). Each path fills a fresh
 * MyDynamicWidgetListModel and hands it to the provider's adapter through updateData. The colors
 * page writes CityguidePrefs.useBWStyle and then restarts the app through MainActivity.
 */
package cz.jalmevel.cityguide.fragment.tutorial

import android.view.View
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.OnBoardingPageType
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.NotifBody
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.repository.NotificationRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NotificationUtils
import cz.jalmevel.cityguide.utils.etDimen
import cz.jalmevel.cityguide.widget.IAnswerDelegate
import cz.jalmevel.cityguide.widget.RadioButtonWidget
import cz.jalmevel.cityguide.widget.TutorialImageWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class TutorialFragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        const val BUNDLE_TITLE = "BUNDLE_TITLE"
        const val BUNDLE_TYPE = "BUNDLE_TYPE"
        const val BUNDLE_TEXT = "BUNDLE_TEXT"
        const val BUNDLE_ACC_TEXT = "BUNDLE_ACC_TEXT"
        const val BUNDLE_IMAGE_RES_NAME = "BUNDLE_IMAGE_RES_NAME"

        /**
         * Only non-null strings are put into the bundle, so an omitted value comes back as null
         * from getString in showData and showColorsData, and the layout branches rely on that.
         */
        fun newInstance(
            title: String? = null,
            text: String? = null,
            imageResName: String? = null,
            onBoardingPageType: OnBoardingPageType = OnBoardingPageType.DEFAULT,
            accessibilityText: String? = null
        ): TutorialFragment {
            return TutorialFragment().apply {
                val bundle = Bundle().apply {
                    title?.let {
                        putString(BUNDLE_TITLE, it)
                    }
                    // The type is always stored, defaulting to DEFAULT; the readers use a safe
                    // cast, so a bundle without it still falls through to showData(null).
                    putSerializable(BUNDLE_TYPE, onBoardingPageType)
                    text?.let {
                        putString(BUNDLE_TEXT, it)
                    }

                    accessibilityText?.let {
                        putString(BUNDLE_ACC_TEXT, it)
                    }

                    imageResName?.let {
                        putString(BUNDLE_IMAGE_RES_NAME, it)
                    }
                }

                // Arguments are set before the fragment is attached, and every later read of
                // BUNDLE_* keys depends on them.
                arguments = bundle
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
    }

    /**
     * Widget provider driven by the base fragment; createAdapter dereferences activity with !!, so
     * it must only run while the fragment is attached, otherwise it throws.
     */
    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        }

        override fun initAdditional() {
            super.initAdditional()

            // Sets the provider's scrollbar height to zero pixels for this page.
            scrollBarHeight = 0.getDp()
        }

        override fun loadData() {
            super.loadData()

            (arguments?.getSerializable(BUNDLE_TYPE) as? OnBoardingPageType).let {
                // A null type (missing or not an OnBoardingPageType) fails both comparisons and
                // ends in the plain showData(null) path.
                if (it == OnBoardingPageType.NOTIFICATION) {
                    // The config is observed once, after loading finishes, with this fragment as
                    // lifecycle owner; if the result carries no data, nothing is shown and the
                    // list stays empty.
                    NotificationRepository().notificationConfig().observeOnceWhenFinished(this@TutorialFragment) {
                        if (it.data != null)
                            // The cast assumes the repository delivers a NotifBody; any other type
                            // would throw ClassCastException here.
                            showData(it.data as NotifBody)
                    }
                } else if (it == OnBoardingPageType.COLORS) {
                    showColorsData()
                } else {
                    showData(null)
                }
            }
        }
    }

    /**
     * Builds the colour-scheme page: an optional bold title and text, a two-choice radio group
     * preselected from CityguidePrefs.useBWStyle, and a save button that stays disabled until the
     * selection differs from the stored preference.
     */
    fun showColorsData() {
        val model = MyDynamicWidgetListModel()
        val txtTitle = arguments?.getString(BUNDLE_TITLE)
        val txt = arguments?.getString(BUNDLE_TEXT)

        txtTitle?.let {
            val title = TextWidget()
            title.paddingTopPx = 32.getDp()
            title.typeface = Typeface.BOLD
            title.text = it
            title.textSize =
                title.etDimen(cz.jalmevel.cityguide.R.dimen.text_bigger)

            model.add(title)
        }

        txt?.let {
            val text = TextWidget()
            text.text = it
            text.textSize = text.etDimen(cz.jalmevel.cityguide.R.dimen.text_normal)

            model.add(text)
        }

        // Created before the radio widget so that the delegate closure below can enable or disable
        // it.
        val button = RoundedButtonWidget()

        val colorsWidget = RadioButtonWidget("colowrsWidget").apply {
            choices = mutableListOf(
                RadioButtonWidget.Answer().apply {
                    text = "Základní barevné zobrazení"
                    // The two choices are preselected as opposites of each other, so exactly one
                    // is checked at the start.
                    checked = !CityguidePrefs.useBWStyle
                }, RadioButtonWidget.Answer().apply {
                    text = "Černobílé zobrazení"
                    checked = CityguidePrefs.useBWStyle
                })

            delegate = object : IAnswerDelegate {
                override fun answerChanged(answers: List<RadioButtonWidget.Answer>?, customAnswer: RadioButtonWidget.Answer?) {
                    // Enables saving only for a real change: with useBWStyle false, checking the
                    // second choice makes it the first checked answer, so the button turns on.
                    // With useBWStyle true, unchecking it makes it the first unchecked answer,
                    // which also turns the button on. Returning to the stored choice disables the
                    // button again.
                    if (answers?.firstOrNull { it.checked }?.text == "Černobílé zobrazení"
                        && !CityguidePrefs.useBWStyle) {
                        button.buttonEnable(true)
                    } else if (answers?.firstOrNull { !it.checked }?.text == "Černobílé zobrazení"
                        && CityguidePrefs.useBWStyle) {
                        button.buttonEnable(true)
                    } else {
                        button.buttonEnable(false)
                    }
                }

            }
            // Turns off the radio widget's statistics display for this page.
            showStats = false
        }

        // Starts disabled because the initial selection always equals the stored preference.
        button.isEnable = false
        button.widthPx = -1
        button.text = "Uložit změny"
        button.textColor = getAppContext().getThemeColor(cz.jalmevel.cityguide.R.attr.primaryEtColor)
        button.strokeColor = getAppContext().getThemeColor(cz.jalmevel.cityguide.R.attr.primaryEtColor)
        button.strokeWidthPx = 1.getDp()
        // Compares the checked label with the second choice's text, saves the result to the
        // preference and restarts the app; the cast requires the host activity to be MainActivity.
        button.onClickListener = View.OnClickListener {
            // first throws if no choice is checked, so this relies on the radio group keeping one
            // choice selected.
            val selectedText = colorsWidget.choices?.first { it.checked }?.text
            if (selectedText == "Černobílé zobrazení") {
                CityguidePrefs.useBWStyle = true
            } else {
                CityguidePrefs.useBWStyle = false
            }

            (activity as MainActivity).restartApp()
        }

        model.add(colorsWidget)
        model.add(button)

        w.adapter?.updateData(model)
    }

    /**
     * Rebuilds the list from the arguments; notifBody is only used by the NOTIFICATION branch, and
     * super.showData() runs first so the base fragment switches into its data state.
     */
    fun showData(notifBody: NotifBody? = null) {
        super.showData()

        val txtTitle = arguments?.getString(BUNDLE_TITLE)
        val txt = arguments?.getString(BUNDLE_TEXT)
        val txtAccessibility = arguments?.getString(BUNDLE_ACC_TEXT)
        val imageResName = arguments?.getString(BUNDLE_IMAGE_RES_NAME)
        val type = (arguments?.getSerializable(BUNDLE_TYPE) as? OnBoardingPageType)

        val model = MyDynamicWidgetListModel()

        // The notification layout keeps the title and text left-aligned, then adds the
        // notification widgets to the same model through addNotification.
        if (type == OnBoardingPageType.NOTIFICATION) {

            txtTitle?.let {
                val title = TextWidget()
                title.paddingTopPx = 32.getDp()
                title.typeface = Typeface.BOLD
                title.text = it
                title.textSize =
                    title.etDimen(cz.jalmevel.cityguide.R.dimen.text_bigger)

                model.add(title)
            }

            txt?.let {
                val text = TextWidget()
                text.text = it
                text.textSize = text.etDimen(cz.jalmevel.cityguide.R.dimen.text_normal)


                model.add(text)
            }

            // addNotification fills the model asynchronously, so the updateData below first shows
            // only the title and text, and the notification widgets appear in a later update.
            addNotification(model, notifBody)
        } else {
            // Text-only page: a centred title if one exists, then centred text weighted to take
            // the free height, and a 140 dp spacer at the bottom.
            if (imageResName == null && txt != null) {
                txtTitle?.let {
                    val title = TextWidget()
                    title.paddingTopPx = 32.getDp()
                    title.gravity = Gravity.CENTER
                    title.typeface = Typeface.BOLD
                    title.text = it
                    title.textSize =
                        title.etDimen(cz.jalmevel.cityguide.R.dimen.text_bigger)

                    model.add(title)
                }

                val text = TextWidget()
                text.gravity = Gravity.CENTER
                text.text = txt
                text.textSize = text.etDimen(cz.jalmevel.cityguide.R.dimen.text_normal)
                text.weight = 1

                model.add(text)
                model.add(SpaceWidget().apply {
                    this.heightPx = 140.getDp()
                })
            } else if (imageResName != null) {
                txtTitle?.let {
                    val title = TextWidget()
                    title.paddingTopPx = 32.getDp()
                    title.gravity = Gravity.CENTER
                    title.typeface = Typeface.BOLD
                    title.text = it
                    title.textSize =
                        title.etDimen(cz.jalmevel.cityguide.R.dimen.text_bigger)

                    model.add(title)
                }

                val icon = Icon(imageResName)
                val imageWidget = TutorialImageWidget()
                imageWidget.icon = icon
                imageWidget.text = txt
                imageWidget.accessibilityText = txtAccessibility
                imageWidget.weight = 1

                model.add(imageWidget)
                model.add(SpaceWidget().apply {
                    this.heightPx = 140.getDp()
                })
            } else {
                val title = TextWidget()
                title.paddingTopPx = 32.getDp()
                title.gravity = Gravity.CENTER
                title.typeface = Typeface.BOLD
                title.text = txtTitle ?: ""
                title.textSize =
                    title.etDimen(cz.jalmevel.cityguide.R.dimen.text_bigger)

                model.add(title)
            }
        }

        w.adapter?.updateData(model)
    }

    /**
     * Each value emitted by updateContentUrlLiveData while this fragment's lifecycle is active
     * starts a new notification-config fetch, and its result is appended to the model passed in.
     */
    fun addNotification(model: MyDynamicWidgetListModel, notifBody: NotifBody?) {

        CityguidePreparatorRepository().updateContentUrlLiveData.observe(this) {
            //TODO prozkoumat, proc tohle zde je
            NotificationRepository()
                .notificationConfig()
                .observeOnceWhenFinished(this) {
                    // LOADING shows the provider's loading indicator; SUCCESS hides it and adds
                    // widgets; any other status adds an error text instead.
                    if (it.status == Status.LOADING) {
                        w.showLoading()
                    } else if (it.status == Status.SUCCESS) {
                        w.hideLoading()

                        // Of all the settings categories, only the "notifikace_fb" key produces
                        // widgets, and only when a notification body was passed in; without one,
                        // just the spacer is added.
                        c.settingsCategories.map.forEach { (key, values) ->
                            when (key) {
                                "notifikace_fb" -> {
                                    if (notifBody != null) {
                                        // No adapter is passed, so the widgets only go into the
                                        // model, and they become visible when updateData runs
                                        // below.
                                        NotificationUtils.addNotificationsFB(
                                            model = model,
                                            adapter = null,
                                            notifications = notifBody,
                                            activity = requireActivity(),
                                            sectionColor = sectionColor
                                        )
                                    }
                                }
                            }
                        }

                        model.add(SpaceWidget().apply {
                            this.heightPx = 140.getDp()
                        })
                    } else {
                        model.add(W.baseTextWidget("Nepodařilo se načíst notifikace, pro nastavení notifikací přejděte do sekce nastavení."))
                    }

                    // Runs for every delivered status, including LOADING, and pushes the whole
                    // shared model to the adapter again.
                    w.adapter?.updateData(model)
                }
        }
    }

    private fun addNotificationsPisek(
        model: MyDynamicWidgetListModel,
        values: Map<String, String>
    ) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
