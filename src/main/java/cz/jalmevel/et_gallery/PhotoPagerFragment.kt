/*
 * Shows the Photo list passed in the arguments, one page each, through PhotosAdapter in a
 * ViewPager. newInstance stores the photos, the selected id and the full-screen flag;
 * onViewCreated reads them, opens on the selected photo and keeps the "n / count" text in step
 * with page changes. The binding lives only between onCreateView and onDestroyView, so any later
 * use goes through the nullable field.
 */
package cz.jalmevel.et_gallery

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import cz.jalmevel.et_gallery.databinding.FragmentPhotoPagerBinding
import cz.jalmevel.et_gallery.databinding.LayoutPhotoPageBinding
import java.io.Serializable

/**
 * Gallery of photos, one per page (zoomable PhotoView), opened on the selected photo, with an "n / count" counter
 * and a back button. A photo is shown from its local [Photo.path] when it has one, otherwise from its [Photo.url].
 */
class PhotoPagerFragment : Fragment() {

    /** One photo of the gallery. */
    class Photo : Serializable {
        /**
         * Compared with the selected id to choose the opening page; a null id matches no
         * selection.
         */
        var id: Long? = null
        var url: String? = null
        var path: String? = null
        /**
         * Applied to the page image only when set; null keeps the layout's scale type.
         */
        var scaleType: ImageView.ScaleType? = null
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so no reference to a destroyed view
     * hierarchy is kept.
     */
    private var binding: FragmentPhotoPagerBinding? = null

    /**
     * Read once on first use; missing arguments or a value that is not an ArrayList give an empty
     * list, and then the pager has no pages.
     */
    @Suppress("UNCHECKED_CAST")
    private val photos: List<Photo> by lazy {
        (arguments?.getSerializable(ARG_PHOTOS) as? ArrayList<Photo>) ?: arrayListOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentPhotoPagerBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        // Absent arguments count as not full screen.
        val fullScreen = arguments?.getBoolean(ARG_FULL_SCREEN) ?: false

        if (fullScreen) {
            b.root.setBackgroundColor(Color.BLACK)
            // Making the root clickable lets it take touches, so they do not reach views
            // underneath.
            b.root.isClickable = true
        }
        b.backButton.visibility = if (fullScreen) View.VISIBLE else View.GONE
        b.backButton.setOnClickListener { parentFragmentManager.popBackStack() }
        // The indicator is never shown; the counter text replaces it.
        b.indicator.visibility = View.GONE

        b.pager.adapter = PhotosAdapter(photos)
        b.pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showCounter(position)
            }
        })

        // getLong gives 0 for a missing key. If no photo has the id, indexOfFirst returns -1,
        // which coerceAtLeast turns into page 0. Example: ids 5, 7, 9 with selected 7 open page 1;
        // selected 8 opens page 0.
        val selectedId = arguments?.getLong(ARG_SELECTED_PHOTO_ID)
        val selectedIndex = photos.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
        // Only on first creation, so a recreated view keeps the page the pager restores instead of
        // jumping back to the selected photo.
        if (savedInstanceState == null) {
            b.pager.currentItem = selectedIndex
        }
        // Shows the counter for the starting page, also after recreation, when currentItem is not
        // set here.
        showCounter(b.pager.currentItem)
    }

    /**
     * Dropping the binding before super lets the views be released while the fragment itself lives
     * on.
     */
    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun showCounter(position: Int) {
        binding?.counterTextView?.apply {
            // Hidden for zero or one photo; position is zero-based, so index 2 of 5 photos shows
            // "3 / 5".
            visibility = if (photos.size > 1) View.VISIBLE else View.GONE
            text = "${position + 1} / ${photos.size}"
        }
    }

    private class PhotosAdapter(private val photos: List<Photo>) : PagerAdapter() {

        override fun getCount(): Int = photos.size

        /**
         * Each page object is the page's root view itself, as instantiateItem returns it.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Not attached on inflate because the root is added to the container by hand below.
            val page = LayoutPhotoPageBinding.inflate(LayoutInflater.from(container.context), container, false)
            val photo = photos[position]
            page.txtCaption.visibility = View.GONE
            photo.scaleType?.let { page.photo1.scaleType = it }
            page.photo1ProgressBar.visibility = View.VISIBLE
            // The local path is preferred and the url used only when path is null; the listener
            // only hides the progress bar.
            Glide.with(page.photo1)
                .load(photo.path ?: photo.url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        page.photo1ProgressBar.visibility = View.GONE
                        // Returning false lets Glide still put the error or loaded image on the
                        // view itself.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        page.photo1ProgressBar.visibility = View.GONE
                        return false
                    }
                })
                .into(page.photo1)
            container.addView(page.root)
            return page.root
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same root view that instantiateItem added and returned.
            container.removeView(`object` as View)
        }
    }

    companion object {
        private const val ARG_PHOTOS = "photos"
        private const val ARG_SELECTED_PHOTO_ID = "selected_photo_id"
        private const val ARG_FULL_SCREEN = "full_screen"

        /**
         * Photos are passed as an ArrayList of Serializable Photo so the list can be stored in the
         * arguments bundle and read back after recreation.
         */
        fun newInstance(photos: ArrayList<Photo>, selectedPhotoId: Long, fullScreen: Boolean): PhotoPagerFragment =
            PhotoPagerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PHOTOS, photos)
                    putLong(ARG_SELECTED_PHOTO_ID, selectedPhotoId)
                    putBoolean(ARG_FULL_SCREEN, fullScreen)
                }
            }
    }
}
