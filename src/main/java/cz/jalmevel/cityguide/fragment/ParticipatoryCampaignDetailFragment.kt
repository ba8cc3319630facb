/*
 * Builds a campaign detail screen as an ordered list of widgets and hands it to the widget
 * provider's adapter. The list holds a main image, two headings, a row of tags, a location button,
 * a description and, when there are further images, an image slider. The provider's loadData runs
 * the base loading and then showData, so the list is rebuilt on each load. Image URLs become
 * gallery photos whose ids equal their list index. The main image and every slider item open the
 * same gallery through getOpenGalleryClickListener, with that index as the selected photo.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.TagsWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class ParticipatoryCampaignDetailFragment : SectionWidgetFragment() {

    override var sectionTitle: String = "Participace"

    /**
     * Provider that drives loading for this fragment; it reports its content to accessibility as a
     * list.
     */
    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override val accessibilityIsList: Boolean = true

        // The base loading runs first, so showData builds the model only after the provider's own
        // setup.
        override fun loadData() {
            super.loadData()

            showData()
        }

        // Uses requireActivity, so this throws if called while the fragment is detached from its
        // activity.
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            return MyDynamicWidgetRecyclerAdapter(
                requireActivity(),
                MyMapperContext()
            )
        }
    }

    override fun showData() {
        val model = MyDynamicWidgetListModel()

        // The first URL becomes the main image and the rest feed the slider, so these three give
        // one main image and two slider items.
        val imageUrls = listOf(
            "https://img.freepik.com/free-photo/young-sportive-couple-doing-yoga-fitness-people-summer-park_1157-40150.jpg?size=338&ext=jpg",
            "https://img.freepik.com/free-photo/young-sportive-couple-doing-yoga-fitness-people-summer-park_1157-40150.jpg?size=338&ext=jpg",
            "https://img.freepik.com/free-photo/young-sportive-couple-doing-yoga-fitness-people-summer-park_1157-40150.jpg?size=338&ext=jpg"
        )

        val listOfPhoto = ArrayList<PhotoPagerFragment.Photo>()

        // The id is the list index, so the slider's selectedPhotoId matches the photo it shows.
        // For example, the third URL gets id 2 and its slider item passes 2.
        imageUrls.forEachIndexed { index, url ->
            val photo = PhotoPagerFragment.Photo()
            photo.id = index.toLong()
            photo.url = url
            listOfPhoto.add(photo)
        }

        //main image
        listOfPhoto.firstOrNull()?.let {
            // With an empty photo list the whole main-image block is skipped. The url is non-null
            // here because every photo's url was set from imageUrls.
            val mainImageWidget = W.detailImageWidget(it.url!!, ImageView.ScaleType.CENTER_CROP)

            //open gallery
            mainImageWidget.onClickListener = getOpenGalleryClickListener(
                    listOfPhoto,
                    0
                )

            // Gives screen readers a description of what tapping the image does.
            mainImageWidget.accessibilityClickText = getString(R.string.access_show_gallery)

            //add image to model
            model.add(mainImageWidget)
        }

        val mypNameWidget = TextWidget()
        mypNameWidget.paddingTopPx = 0
        mypNameWidget.text = "Kampa\u0148 participativn\u00ed rozpo\u010det 2025"
        mypNameWidget.textSize = getSp(14f)
        mypNameWidget.typeface = 1
        // This later assignment replaces the 0 set above, so the top padding in effect is 10 dp.
        mypNameWidget.paddingTopPx = getDp(10)
        mypNameWidget.paddingBottomPx = getDp(0)

        model.add(mypNameWidget)

        val campaignNameWidget = TextWidget()
        campaignNameWidget.text = "Titulek"
        campaignNameWidget.textSize = getSp(20f)
        campaignNameWidget.typeface = 1
        campaignNameWidget.paddingBottomPx = 0

        model.add(campaignNameWidget)

        val tagsWidget = TagsWidget()
        tagsWidget.paddingTopPx = 0

        // Every tag uses the same primary background and white text, so the tags differ only in
        // their labels.
        tagsWidget.tags = listOf(
                TagsWidget.Tag(label = "test", backgroundColorResId = R.color.primaryEtColor, textColorResId = R.color.white),
                TagsWidget.Tag(label = "adasda", backgroundColorResId = R.color.primaryEtColor, textColorResId = R.color.white),
                TagsWidget.Tag(label = "ads", backgroundColorResId = R.color.primaryEtColor, textColorResId = R.color.white),
                TagsWidget.Tag(label = "teasdst", backgroundColorResId = R.color.primaryEtColor, textColorResId = R.color.white),
                TagsWidget.Tag(label = "adasasdda", backgroundColorResId = R.color.primaryEtColor, textColorResId = R.color.white),
                TagsWidget.Tag(label = "adasdasd asds", backgroundColorResId = R.color.primaryEtColor, textColorResId = R.color.white),
            )

        model.add(tagsWidget)

        val showLocationButton = RoundedButtonWidget()
        showLocationButton.accessibilityClickText = "Zobrazit lokaci"
        showLocationButton.onClickListener = View.OnClickListener {
        }

        showLocationButton.text = "Zobrazit lokaci"
        showLocationButton.heightPx = getDp(46)
        showLocationButton.roundRadiusPx = getDp(23f)
        // MATCH_PARENT as the width makes the button span the full width of its parent.
        showLocationButton.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        showLocationButton.strokeWidthPx = getDp(1)
        // The button fill follows the section colour supplied by the base fragment, while the text
        // and stroke use fixed resource colours.
        showLocationButton.fillColor = this.sectionColor
        showLocationButton.textColor = getAppContext().getETColor(
            R.color.white
        )
        showLocationButton.strokeColor = getAppContext().getETColor(
            R.color.gray
        )

        showLocationButton.typeface = 0

        model.add(showLocationButton)

        val descriptionTitleWidget = TextWidget()
        descriptionTitleWidget.text = "Popis projektu"
        descriptionTitleWidget.textSize = getSp(20f)
        descriptionTitleWidget.typeface = 1

        model.add(descriptionTitleWidget)

        val textWidget = TextWidget()
        textWidget.paddingTopPx = 0
        textWidget.text = "Popisek tralala tralal tralal trallalalalald adasdasdasd ac adas asd as"
        textWidget.textSize = getSp(16f)

        model.add(textWidget)

        val listOfSliderItems = arrayListOf<SlideWidget.SliderItem>()

        // index 0 is already shown as the main image at the top
        for (index in 1 until imageUrls.size) {
            val url = imageUrls[index]

            // The index is converted to Long to match the Photo ids assigned above.
            val listener = getOpenGalleryClickListener(listOfPhoto, index.toLong())

            val item = SlideWidget.SliderItem(
                topText = "",
                bottomText = "",
                imagegRes = null,
                url = url,
                path = null,
                onClick = listener,
            )

            listOfSliderItems.add(item)
        }

        // The slider is added only when there are at least two URLs, because the loop above starts
        // at index 1.
        if (listOfSliderItems.isNotEmpty()){
            val slideWidget = W.slideWidget(listOfSliderItems)
            slideWidget.paddingTopPx = Defaults.paddingTop
            slideWidget.paddingBottomPx = Defaults.paddingBottom
            slideWidget.heightPx = getDp(100)
            slideWidget.cornerRadiusPx = getDp(10f)
            slideWidget.spaceBetwenImagesPx = Defaults.paddingRight

            model.add(slideWidget)
        }

        // When the adapter does not exist yet, this call is skipped and the built model is not
        // shown.
        w.adapter?.updateData(model)

    }

    /**
     * Returns a listener that holds the given photo list and id. On click it hides the toolbar
     * when the host is a MainActivity and replaces R.id.container with the gallery. The
     * transaction goes on the back stack, so Back returns to this screen. commitAllowingStateLoss
     * lets the commit go through even after the activity's state is saved, but the change can then
     * be lost on restore. When the fragment has no activity, the click does nothing.
     */
    fun getOpenGalleryClickListener(
        photos: ArrayList<PhotoPagerFragment.Photo>,
        selectedPhotoId: Long
    ): View.OnClickListener {
        return View.OnClickListener {

            (activity as? MainActivity)?.hideToolbar()

            activity?.supportFragmentManager?.beginTransaction()
                ?.addToBackStack("PhotoPagerFragment")
                ?.replace(
                    R.id.container,
                    PhotoPagerFragment.newInstance(photos, selectedPhotoId, true),
                    "PhotoPagerFragment"
                )
                ?.commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    companion object {
        /**
         * Attaches an empty argument bundle, so the fragment carries no configuration in its
         * arguments.
         */
        fun newInstance(): ParticipatoryCampaignDetailFragment {
            val fragment =
                ParticipatoryCampaignDetailFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }
}
