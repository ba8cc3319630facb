/*
 * Shows a PDF. onCreate resolves the file from intent extras through getPdfFile, which takes a
 * file on disk or else copies an asset into the cache. It opens the file read-only with a
 * ParcelFileDescriptor and a PdfRenderer, then gives the renderer to PageAdapter, which renders
 * one bitmap per list row when the row is bound. The activity owns the descriptor and the renderer
 * and closes both in onDestroy, after the adapter is detached. If no file resolves or the file
 * cannot be opened, onCreate logs the error and finishes before the list is set up.
 */
package cz.jalmevel.et_kutils.pdf

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.ImageSource
import cz.jalmevel.et_kutils.databinding.PdfActivityBinding
import cz.jalmevel.et_kutils.databinding.PdfPageBinding
import java.io.File
import java.io.IOException
import timber.log.Timber

/**
 * Shows a PDF document in the app: every page rendered by [PdfRenderer] into a zoomable image, pages in a vertical list.
 */
class PdfDetailApi21Activity : AppCompatActivity() {

    private lateinit var binding: PdfActivityBinding
    /**
     * Both stay null when onCreate returns early, and onDestroy closes only the ones that were
     * set.
     */
    private var fileDescriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PdfActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val title = intent.getStringExtra(EXTRA_TITLE)
        if (!title.isNullOrEmpty()) {
            setTitle(title)
        }

        // A missing path or asset extra becomes an empty string, which getPdfFile skips; a missing
        // folder falls back to DEFAULT_FOLDER.
        val file = getPdfFile(
            this,
            intent.getStringExtra(EXTRA_PATH) ?: "",
            intent.getStringExtra(EXTRA_ASSET_NAME) ?: "",
            intent.getStringExtra(EXTRA_FOLDER) ?: DEFAULT_FOLDER
        )
        if (file == null) {
            Timber.e("PDF not found: ${intent.getStringExtra(EXTRA_PATH)}")
            finish()
            return
        }

        try {
            // The descriptor is kept in its own field. If the renderer then fails to open,
            // onDestroy still closes the descriptor.
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = PdfRenderer(fileDescriptor!!)
        } catch (e: IOException) {
            Timber.e(e, "PDF cannot be opened: ${file.absolutePath}")
            finish()
            return
        }

        binding.pager.layoutManager = LinearLayoutManager(this)
        // The screen width in pixels becomes the minimum bitmap width of each page.
        binding.pager.adapter = PageAdapter(renderer!!, resources.displayMetrics.widthPixels)
    }

    override fun onDestroy() {
        // The adapter is detached first, so no row is bound against a renderer that is already
        // closed.
        binding.pager.adapter = null
        renderer?.close()
        fileDescriptor?.close()
        super.onDestroy()
    }

    private class PageViewHolder(val binding: PdfPageBinding) : RecyclerView.ViewHolder(binding.root)

    private class PageAdapter(private val renderer: PdfRenderer, private val width: Int) :
        RecyclerView.Adapter<PageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PageViewHolder(PdfPageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = renderer.pageCount

        /**
         * Rendering runs on each bind, on the calling thread. Each bind creates a new bitmap;
         * nothing is cached between binds.
         */
        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            // PdfRenderer allows one open page at a time. The page is opened, rendered and closed
            // by use while the renderer's lock is held.
            val bitmap = synchronized(renderer) {
                renderer.openPage(position).use { page ->
                    val pageWidth = width.coerceAtLeast(page.width)
                    // Height keeps the page's aspect ratio. Example: width 1080 and a 612x792 page
                    // give 792*1080/612 = 1397.6, truncated to 1397.
                    val pageHeight = (page.height.toFloat() * pageWidth / page.width).toInt()
                    Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888).also {
                        // A new ARGB_8888 bitmap is transparent and render draws only the page
                        // content, so the bitmap is filled white first.
                        it.eraseColor(Color.WHITE)
                        // A null clip and a null transform scale the page to fill the whole
                        // bitmap.
                        page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    }
                }
            }
            holder.binding.page.setImage(ImageSource.bitmap(bitmap))
        }
    }

    /**
     * Extra keys shared by intentPath, which writes them, and onCreate, which reads them.
     */
    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_PATH = "path"
        private const val EXTRA_ASSET_NAME = "assetName"
        private const val EXTRA_FOLDER = "folder"
        private const val DEFAULT_FOLDER = "Caches"

        /**
         * Intent showing a PDF document
         * @param title screen title (none when empty)
         * @param path path of the PDF file
         * @param assetName asset with the PDF, used when there is no file at [path]
         * @param folder folder in the cache dir the asset gets copied into
         */
        fun intentPath(context: Context, title: String, path: String, assetName: String, folder: String): Intent =
            Intent(context, PdfDetailApi21Activity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_PATH, path)
                putExtra(EXTRA_ASSET_NAME, assetName)
                putExtra(EXTRA_FOLDER, folder)
                // started from the application context too
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

        /**
         * The PDF file at [path] ("file://" allowed), otherwise the asset [assetName] copied into the cache
         */
        fun getPdfFile(context: Context, path: String, assetName: String, folder: String): File? {
            val file = File(path.removePrefix("file://"))
            if (path.isNotEmpty() && file.isFile) return file
            if (assetName.isEmpty()) return null
            return try {
                // Each call copies the asset again, overwriting the earlier copy. Only the asset's
                // file name is kept, so "docs/a.pdf" becomes cacheDir/<folder>/a.pdf, and assets
                // with the same name in different asset folders share one file.
                val dir = File(context.cacheDir, folder).apply { mkdirs() }
                val target = File(dir, File(assetName).name)
                context.assets.open(assetName).use { input ->
                    target.outputStream().use { input.copyTo(it) }
                }
                target
            } catch (e: IOException) {
                Timber.e(e, "PDF asset not found: $assetName")
                null
            }
        }
    }
}
