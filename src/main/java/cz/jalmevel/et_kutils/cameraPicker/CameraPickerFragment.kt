/*
 * Runs a camera screen that captures photos into the app cache, shows them for review with paging,
 * delete and add, and then passes decoded copies to ImageOptions for saving. onAttach reads the
 * arguments from newInstance, onCreate restores saved review state, and onViewCreated wires the
 * buttons and checks permissions, which leads to startCamera. Capture, delete and save run in IO
 * coroutines. The activity-scoped MyViewModel carries the switch to review (toGal), the cancel
 * signal (setEnd) and the saved URIs back to the host. capturedImages and index are shared by all
 * review methods and survive recreation through the saved state.
 */
package cz.jalmevel.et_kutils.cameraPicker

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.graphics.ImageDecoder
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.showOkDialog
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.camera_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * Implements the EasyPermissions callbacks, so a permission result forwarded from
 * onRequestPermissionsResult ends in startCamera or the app settings dialog.
 */
class CameraPickerFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    lateinit var properties: PhotoProperties
    lateinit var options: ImageOptions
    lateinit var settings: CameraSettings

    lateinit var myCameraSelector: MyCamera
    /**
     * Cache-file URIs of photos taken but not yet saved; index points into this list while the
     * review view is shown.
     */
    var capturedImages: ArrayList<Uri> = arrayListOf()
    /**
     * URIs returned by options.savePicture, passed to the view model once savePhoto finishes.
     */
    var finishedImages: ArrayList<Uri> = arrayListOf()

    /**
     * Starts from settings and is cycled by toggleFlash; it reaches ImageCapture only at capture
     * time and only for a non-front lens.
     */
    lateinit var flashMode: FlashMode
    var allowChangeCamera = true
    var singleMode = false
    private var index: Int = 0
    /**
     * True while the review view is shown; it is saved so that a recreated fragment reopens review
     * at the same index.
     */
    private var inGallery = false

    private var preview: Preview? = null
    private var camera: Camera? = null
    /**
     * Set by startCamera once the camera provider is ready; takePhoto returns early while this is
     * still null.
     */
    private var imageCapture: ImageCapture? = null
    private lateinit var outputDirectory: File
    private var cameraExecutor: ExecutorService? = null

    var model: MyViewModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both arguments must be present, as newInstance puts them; a missing one throws through
        // the !! assertion.
        properties = arguments?.getParcelable<PhotoProperties>(PROP)!!
        settings = arguments?.getParcelable<CameraSettings>(CAM_SET)!!

        myCameraSelector = settings.myCamera
        flashMode = settings.myFlashMode
        allowChangeCamera = settings.allowChangeCamera
        singleMode = settings.singleMode

        options = ImageOptions(properties, context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the bundle is null, so index starts at 0, the list is empty and the
        // camera view is shown.
        index = savedInstanceState?.getInt("index") ?: 0
        capturedImages = savedInstanceState?.getParcelableArrayList("images") ?: arrayListOf()
        inGallery = savedInstanceState?.getBoolean("inGallery") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.camera_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Buttons are first set for camera mode; a restored fragment that was in review then
        // switches over through toGallery(true), which keeps the restored index.
        setOptionButtons(true)
        super.onViewCreated(view, savedInstanceState)
        requestPerm()

        if (inGallery) {
            toGallery(true)
        }

        // toGal fires from the capture callback once a photo file is written, and opens review at
        // the newest photo.
        model = ViewModelProvider(requireActivity()).get(MyViewModel::class.java)
        model!!.toGal.observe(viewLifecycleOwner) {
            progressBar.visibility = View.GONE
            toGallery(false)
        }

        floating_button_take.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            // takePhoto only starts the capture; the switch to review comes later from its
            // callback through the view model.
            CoroutineScope(Dispatchers.IO).launch {
                takePhoto()
            }
        }
        btn_cameraFlip.setOnClickListener {
            changeCamera()
        }
        btn_flash.setOnClickListener {
            toggleFlash()
        }
        btn_cancel.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            model!!.setEnd(true)
        }
        floating_button_add.setOnClickListener {
            backToCamera()
        }
        floating_button_delete.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            CoroutineScope(Dispatchers.IO).launch {
                deletePhoto()
            }
        }
        floating_button_accept.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            CoroutineScope(Dispatchers.IO).launch {
                savePhoto()
            }
        }
        btn_left.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            // Index never goes below 0, and setPhoto hides the left arrow on reaching it. Example:
            // with three photos at index 1, one tap gives index 0, which hides the left arrow and
            // shows the right one.
            if (index > 0) index--
            setPhoto()
            btn_right.visibility = View.VISIBLE
        }
        btn_right.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            if (index < capturedImages.lastIndex) index++
            setPhoto()
            btn_left.visibility = View.VISIBLE
        }

        // Photos are written here first and deleted after they are saved or discarded.
        outputDirectory = this.context?.cacheDir!!
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * Rebuilds the preview and capture use cases for the current lens on every call, and
     * changeCamera applies a switch this way. The listener runs on the main executor when the
     * provider future completes, so its view changes happen on the UI thread. unbindAll drops the
     * old lens's use cases before new ones are bound to this fragment's lifecycle. A binding
     * failure is only logged.
     */
    private fun startCamera() {
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(myCameraSelector.myCamera)
            .build()
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        cameraProviderFuture.addListener(
            {
                val cameraProvider = cameraProviderFuture.get()
                preview = Preview.Builder().build()
                imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).build()
                // The flash button shows only for a non-front lens, which matches takePhoto
                // setting the flash only in that case.
                if (myCameraSelector != MyCamera.FRONT) {
                    btn_flash.visibility = View.VISIBLE
                } else {
                    btn_flash.visibility = View.GONE
                }

                try {
                    cameraProvider.unbindAll()
                    camera = cameraProvider.bindToLifecycle(
                        this, cameraSelector, preview as UseCase, imageCapture as UseCase
                    )
                    preview?.setSurfaceProvider(viewFinder.createSurfaceProvider())
                } catch (e: Exception) {
                    Timber.e(e, "Use case binding failed")
                }
            }, ContextCompat.getMainExecutor(requireContext())
        )
    }

    /**
     * Writes a JPEG named after the current millisecond time into the cache directory. The
     * callback runs on the main executor even though this is launched from an IO coroutine, so the
     * list add and setToGal run on the UI thread. On a capture error only a log entry is written.
     */
    internal suspend fun takePhoto() {
        val imageCapture = imageCapture ?: return
        val photoFile = File(outputDirectory, "cachePhoto${System.currentTimeMillis()}.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        if (myCameraSelector != MyCamera.FRONT) imageCapture.flashMode = flashMode.flashMode

        imageCapture.takePicture(
                outputOptions,
                ContextCompat.getMainExecutor(requireContext()),
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(exc: ImageCaptureException) {
                        Timber.e(exc, "Photo capture failed: ${exc.message}")
                    }

                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        capturedImages.add(Uri.fromFile(photoFile))
                        model!!.setToGal(true)
                    }
                })
    }

    private fun toGallery(fall: Boolean) {
        viewFinder.visibility = View.GONE
        imageViewPhoto.visibility = View.VISIBLE

        inGallery = true
        // The first branch is a bare expression, so only fall == false changes index, moving it to
        // the newest photo.
        if (fall) index else index = capturedImages.lastIndex

        setOkCancelButtons(true)
        setOptionButtons(false)
        setArrows(true)
        setPhoto()
    }

    private fun setOptionButtons(state: Boolean) {
        if (state) {
            btn_flash.visibility = View.VISIBLE
            if (allowChangeCamera) btn_cameraFlip.visibility = View.VISIBLE else btn_cameraFlip.visibility = View.GONE
        } else {
            btn_flash.visibility = View.GONE
            btn_cameraFlip.visibility = View.GONE
        }
    }

    /**
     * On entry only the left arrow can appear, and only with two or more photos, because review
     * opens on the last photo; the right arrow appears after a step left.
     */
    private fun setArrows(state: Boolean) {
        if (state) {
            if (capturedImages.size > 1) {
                btn_left.visibility = View.VISIBLE
            }
        } else {
            btn_left.visibility = View.GONE
            btn_right.visibility = View.GONE
        }
    }

    private fun setOkCancelButtons(state: Boolean) {
        if (state) {
            floating_button_accept.visibility = View.VISIBLE
            floating_button_delete.visibility = View.VISIBLE
            floating_button_add.visibility = View.VISIBLE
            floating_button_take.visibility = View.GONE
        } else {
            floating_button_accept.visibility = View.GONE
            floating_button_delete.visibility = View.GONE
            floating_button_add.visibility = View.GONE
            floating_button_take.visibility = View.VISIBLE
        }
        // In single mode the add button stays hidden whichever state is set.
        if (singleMode) floating_button_add.visibility = View.GONE
    }

    private fun changeCamera() {
        when (myCameraSelector) {
            MyCamera.BACK -> {
                myCameraSelector = MyCamera.FRONT
            }
            MyCamera.FRONT -> {
                myCameraSelector = MyCamera.BACK
            }
        }
        startCamera()
    }

    private fun toggleFlash() {
        // Cycles AUTO to OFF to ON and back to AUTO, then updates the icon; the new mode takes
        // effect on the next capture.
        when (flashMode) {
            FlashMode.AUTO -> {
                flashMode = FlashMode.OFF
            }
            FlashMode.OFF -> {
                flashMode = FlashMode.ON
            }
            FlashMode.ON -> {
                flashMode = FlashMode.AUTO
            }
        }
        btn_flash.setBackgroundResource(flashMode.iconRes)
    }

    /**
     * Leaves capturedImages as it is, so the next capture adds to the photos already under review.
     */
    private fun backToCamera() {
        inGallery = false
        imageViewPhoto.visibility = View.GONE
        viewFinder.visibility = View.VISIBLE
        progressBar.visibility = View.GONE

        setOkCancelButtons(false)
        setOptionButtons(true)
        setArrows(false)
    }

    /**
     * Decodes each cached photo into a bitmap, gives it to options.savePicture and keeps any URI
     * it returns, then deletes the cache file. From API 28 ImageDecoder is used; if the activity
     * is gone the resolver is null, so no bitmap is made and only the deletion runs. Older
     * versions use MediaStore.Images.Media.getBitmap.
     */
    internal suspend fun savePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            for (i in capturedImages.indices) {
                val source = activity?.contentResolver?.let {
                    ImageDecoder.createSource(it, capturedImages[i])
                }
                val bitmap = source?.let {
                    ImageDecoder.decodeBitmap(it)
                }
                if (bitmap != null) {
                    val filepath = options.savePicture(bitmap)
                    if (filepath != null) finishedImages.add(filepath)
                }
                File(capturedImages[i].path!!).delete()
            }
        } else {
            for (i in capturedImages.indices) {
                val bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, capturedImages[i])
                val filepath = options.savePicture(bitmap)
                if (filepath != null) finishedImages.add(filepath)

                File(capturedImages[i].path!!).delete()
            }
        }
        capturedImages.clear()
        // The loop runs on IO, so the hand-over to the view model is switched to the main
        // dispatcher.
        withContext(Dispatchers.Main) {
            model!!.addToFinishedImages(finishedImages)
        }
    }

    /**
     * Removes the current photo from the list and from disk, then lets setPhoto on the main thread
     * fix index. Example: deleting index 2 of three leaves lastIndex 1, so setPhoto moves index to
     * 1; deleting the only photo empties the list and returns to the camera.
     */
    internal suspend fun deletePhoto() {
        val uri = capturedImages[index]
        capturedImages.removeAt(index)
        File(uri.path!!).delete()
        withContext(Dispatchers.Main) {
            setPhoto()
        }
    }

    /**
     * Clamps index to the list and hides the arrow at either end. An empty list has lastIndex -1,
     * so index is reset to 0 and the camera view returns. Otherwise Glide loads the current URI
     * into the photo view.
     */
    private fun setPhoto() {
        if (index > capturedImages.lastIndex) index = capturedImages.lastIndex
        if (index == capturedImages.lastIndex) btn_right.visibility = View.GONE
        if (index == 0) btn_left.visibility = View.GONE
        if (capturedImages.size == 0) {
            index = 0
            progressBar.visibility = View.GONE
            backToCamera()
        } else {
            Glide.with(this)
                    .load(capturedImages[index])
                    .error(R.drawable.placeholder)
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            progressBar.visibility = View.GONE
                            context?.showOkDialog("Error", "$e")
                            // Returning false lets Glide still show the placeholder set with
                            // error().
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide put the drawable into imageViewPhoto
                            // itself.
                            progressBar.visibility = View.GONE
                            return false
                        }
                    })
                    .into(imageViewPhoto)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys match those read back in onCreate.
        outState.putParcelableArrayList("images", capturedImages)
        outState.putInt("index", index)
        outState.putBoolean("inGallery", inGallery)
        outState.putParcelableArrayList("finished", finishedImages)
    }

    /**
     * The annotation makes EasyPermissions call this again once all permissions for this request
     * code are granted; the check then passes and the camera starts. Below API 33 the storage
     * permission asked for is WRITE_EXTERNAL_STORAGE; from API 33 it is READ_MEDIA_IMAGES.
     */
    @AfterPermissionGranted(RC_CAMERA_STORAGE)
    fun requestPerm() {
        // Get perm
        val perms = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE)
        } else arrayOf(CAMERA, READ_MEDIA_IMAGES)
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            startCamera()
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.req_perm), RC_CAMERA_STORAGE, *perms)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial opens the app settings screen; otherwise nothing happens and the
        // camera stays off.
        if (EasyPermissions.somePermissionPermanentlyDenied(requireActivity(), perms)) {
            AppSettingsDialog.Builder(requireActivity()).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Starts the camera without checking which of the requested permissions were granted.
        startCamera()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which calls the callbacks above and the
        // annotated requestPerm.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    companion object {
        const val PROP = "prop"
        const val CAM_SET = "camSet"
        const val RC_CAMERA_STORAGE = 1001

        /**
         * Stores both parcelables under PROP and CAM_SET, the keys onAttach reads with non-null
         * assertions.
         */
        fun newInstance(photoProperties: PhotoProperties, cameraSettings: CameraSettings) =
            CameraPickerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PROP, photoProperties)
                    putParcelable(CAM_SET, cameraSettings)
                }
            }
    }
}
