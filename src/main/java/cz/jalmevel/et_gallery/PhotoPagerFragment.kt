package cz.jalmevel.et_gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cz.jalmevel.et_gallery.databinding.FragmentPhotoPagerBinding
import cz.jalmevel.et_gallery.databinding.LayoutPhotoPageBinding
import cz.jalmevel.et_kutils.GlideUtils
import java.io.File
import java.io.Serializable

/**
 * Full screen photo gallery: the photos in a swipeable pager (zoomable pages), opened on the selected photo,
 * with a "n / count" counter and an optional back button
 */
class PhotoPagerFragment : Fragment() {

    /**
     * One photo of the gallery: a remote [url] or a local file [path]
     */
    class Photo : Serializable {
        var id: Long? = null
        var url: String? = null
        var path: String? = null
        var scaleType: ImageView.ScaleType? = null
    }

    companion object {
        private const val BUNDLE_PHOTOS = "BUNDLE_PHOTOS"
        private const val BUNDLE_SELECTED_PHOTO_ID = "BUNDLE_SELECTED_PHOTO_ID"
        private const val BUNDLE_SHOW_BACK = "BUNDLE_SHOW_BACK"

        fun newInstance(photos: ArrayList<Photo>, selectedPhotoId: Long, fullScreen: Boolean = false) =
            PhotoPagerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BUNDLE_PHOTOS, photos)
                    putLong(BUNDLE_SELECTED_PHOTO_ID, selectedPhotoId)
                    putBoolean(BUNDLE_SHOW_BACK, fullScreen)
                }
            }
    }

    private var binding: FragmentPhotoPagerBinding? = null

    @Suppress("UNCHECKED_CAST")
    private val photos: List<Photo>
        get() = arguments?.getSerializable(BUNDLE_PHOTOS) as? ArrayList<Photo> ?: listOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPhotoPagerBinding.inflate(inflater, container, false)
        this.binding = binding

        val photos = photos
        binding.pager.adapter = PhotoAdapter(photos)
        binding.indicator.visibility = View.GONE

        binding.backButton.visibility = if (arguments?.getBoolean(BUNDLE_SHOW_BACK) == true) View.VISIBLE else View.GONE
        binding.backButton.setOnClickListener { activity?.onBackPressed() }

        fun updateCounter(position: Int) {
            binding.counterTextView.text = "${position + 1} / ${photos.size}"
            binding.counterTextView.visibility = if (photos.size > 1) View.VISIBLE else View.GONE
        }

        binding.pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateCounter(position)
            }
        })

        val selectedId = arguments?.getLong(BUNDLE_SELECTED_PHOTO_ID)
        val selected = photos.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
        binding.pager.currentItem = selected
        updateCounter(selected)

        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private class PhotoAdapter(private val photos: List<Photo>) : PagerAdapter() {

        override fun getCount(): Int = photos.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = LayoutPhotoPageBinding.inflate(LayoutInflater.from(container.context), container, false)
            val photo = photos[position]

            page.txtCaption.visibility = View.GONE
            photo.scaleType?.let { page.photo1.scaleType = it }

            val path = photo.path
            val url = photo.url
            when {
                path != null -> GlideUtils.load(
                    File(path.removePrefix("file://")).toURI().toString(), page.photo1, page.photo1ProgressBar, container.context, false
                )
                url != null -> GlideUtils.load(url, page.photo1, page.photo1ProgressBar, container.context, false)
                else -> page.photo1ProgressBar.visibility = View.GONE
            }

            container.addView(page.root)
            return page.root
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
