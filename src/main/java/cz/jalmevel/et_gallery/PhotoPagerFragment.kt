package cz.jalmevel.et_gallery

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView

import cz.jalmevel.cityguide.R

import java.io.Serializable

/**
 * Full screen photo gallery: pages through the photos (zoomable), starting at the selected one.
 */
class PhotoPagerFragment : Fragment() {

    class Photo : Serializable {
        var id: Long? = null
        var url: String? = null
        var path: String? = null
        var scaleType: ImageView.ScaleType? = null
    }

    private var photos: ArrayList<Photo> = arrayListOf()
    private var selectedPhotoId: Long? = null
    private var showCounter: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        photos = arguments?.getSerializable(ARG_PHOTOS) as? ArrayList<Photo> ?: arrayListOf()
        selectedPhotoId = arguments?.takeIf { it.containsKey(ARG_SELECTED) }?.getLong(ARG_SELECTED)
        showCounter = arguments?.getBoolean(ARG_SHOW_COUNTER, true) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_photo_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pager = view.findViewById<HackyViewPager>(R.id.pager)
        val counter = view.findViewById<TextView>(R.id.counterTextView)
        view.findViewById<AppCompatImageView>(R.id.backButton)?.setOnClickListener { activity?.onBackPressed() }

        pager.adapter = PhotoAdapter(photos)

        fun updateCounter(position: Int) {
            counter?.visibility = if (showCounter && photos.size > 1) View.VISIBLE else View.GONE
            counter?.text = "${position + 1}/${photos.size}"
        }

        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateCounter(position)
            }
        })

        val start = photos.indexOfFirst { it.id != null && it.id == selectedPhotoId }.coerceAtLeast(0)
        pager.currentItem = start
        updateCounter(start)
    }

    private class PhotoAdapter(private val photos: List<Photo>) : PagerAdapter() {

        override fun getCount(): Int = photos.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = LayoutInflater.from(container.context).inflate(R.layout.layout_photo_page, container, false)
            val photoView = page.findViewById<PhotoView>(R.id.photo_1)
            val progressBar = page.findViewById<ProgressBar>(R.id.photo1ProgressBar)
            page.findViewById<TextView>(R.id.txtCaption)?.visibility = View.GONE

            val photo = photos[position]
            photo.scaleType?.let { photoView.scaleType = it }

            val source: Any? = photo.path?.takeIf { it.isNotBlank() && it != "null" }?.let { Uri.parse(it) } ?: photo.url
            progressBar?.visibility = View.VISIBLE
            Glide.with(container.context)
                .load(source)
                .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<android.graphics.drawable.Drawable>?, isFirstResource: Boolean): Boolean {
                        progressBar?.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(resource: android.graphics.drawable.Drawable?, model: Any?, target: Target<android.graphics.drawable.Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        progressBar?.visibility = View.GONE
                        return false
                    }
                })
                .into(photoView)

            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    companion object {
        private const val ARG_PHOTOS = "ARG_PHOTOS"
        private const val ARG_SELECTED = "ARG_SELECTED"
        private const val ARG_SHOW_COUNTER = "ARG_SHOW_COUNTER"

        fun newInstance(photos: ArrayList<Photo>, selectedPhotoId: Long?, showCounter: Boolean): PhotoPagerFragment =
            PhotoPagerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PHOTOS, photos)
                    selectedPhotoId?.let { putLong(ARG_SELECTED, it) }
                    putBoolean(ARG_SHOW_COUNTER, showCounter)
                }
            }
    }
}
