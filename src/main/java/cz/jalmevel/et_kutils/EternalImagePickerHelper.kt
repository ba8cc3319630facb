/*
 * Lets a fragment take a photo with the camera or pick one through the document picker, then
 * writes a JPEG copy scaled to maxSize into the app's internal pictures folder and reports both
 * URIs to the callback. The constructor registers three result launchers. captureImage goes
 * through the permission launcher to launchCameraForImage, and openMediaPicker goes straight to
 * the gallery launcher. Their results flow into handleCameraResult or handleGalleryResult and then
 * compressAndSaveBitmap. The two URI fields carry the target files from launch to result, so
 * createImageFile must set them first, and saveInstanceState and loadInstanceState keep them
 * across recreation.
 */
package cz.jalmevel.et_kutils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EternalImagePickerHelper (private val fragment: Fragment, private val imagePickerCallback: EternalImagePickerHelperCallback){

    /**
     * Camera output file, set by createImageFile(false) before launch and read when the camera
     * returns.
     */
    private var currentPhotoUri: Uri? = null
    /**
     * Target for the scaled JPEG that compressAndSaveBitmap writes. The camera flow names it with
     * _reduced and the gallery flow with _resized.
     */
    private var currentPhotoResizedUri: Uri? = null
    private lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var cameraLauncher: ActivityResultLauncher<Intent>
    private lateinit var galleryLauncher: ActivityResultLauncher<Intent>

    /**
     * JPEG quality passed to Bitmap.compress, on its 0-100 scale.
     */
    val imageQuality: Int = 100
    /**
     * Longest side in pixels of the saved copy. It is read at each save, so a change applies to
     * the next pick.
     */
    var maxSize: Int = 1024

    companion object{
        private const val CAMERA_PERMISSION_REQUEST_CODE = 101
    }

    /**
     * AndroidX only allows registerForActivityResult before the fragment is started, so this
     * helper must be constructed while the fragment is being created.
     */
    init {
        cameraPermissionLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()){isGranted ->
            if (isGranted){
                launchCameraForImage()
            } else {
                // On denial, the dialog's confirm listener opens the app details settings screen,
                // where the camera permission can be granted by hand.
                fragment.context?.let {context ->
                    context.showOkCancelDialog("Práva nejsou povolena", "Práva pro kameru nejsou povolena, Chcete přejit do nastavení?", {_, _ ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", fragment.context?.packageName, null)
                        intent.data = uri
                        fragment.startActivity(intent)
                    })
                }
            }
        }

        cameraLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()){result ->
            if (result.resultCode == Activity.RESULT_OK){
                handleCameraResult()
            }
        }

        galleryLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()){result ->
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null){
                handleGalleryResult(data)
            }
        }
    }



    fun loadInstanceState(savedInstanceState: Bundle?) {
        // Restores the target files, so a camera result that arrives after the fragment was
        // recreated still finds its photo.
        currentPhotoUri = savedInstanceState?.getParcelable<Uri>("currentPhotoUri")
        currentPhotoResizedUri = savedInstanceState?.getParcelable<Uri>("currentPhotoResizedUri")
        println(currentPhotoUri)

    }

    fun saveInstanceState(outState: Bundle) {
        outState.putParcelable("currentPhotoUri", currentPhotoUri)
        outState.putParcelable("currentPhotoResizedUri", currentPhotoResizedUri)
    }


    fun captureImage() {

        // When the permission is missing, a grant continues into launchCameraForImage from the
        // permission callback, and a denial shows the settings dialog.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }else{
            launchCameraForImage()
        }
    }

    private  fun launchCameraForImage () { with (fragment) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile = createImageFile()
        // If createImageFile returns null, nothing is launched and no callback fires.
        photoFile?.also {it ->
            val photoUri: Uri = FileProvider.getUriForFile(
                requireContext(),
                "${appContext?.packageName}.fileprovider",
                it
            )
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            // Gives the camera app access to the content URI for the capture.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            cameraLauncher.launch(takePictureIntent)
        }
    } }

    private fun createImageFile(justResized: Boolean = false): File? {
        var imageFile: File? = null
        try {

            // The timestamp has one-second resolution, so two calls in the same second produce the
            // same names and write over the earlier files.
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val storageDir = File(fragment.requireContext().filesDir, "pictures")
            if (!storageDir.exists()) storageDir.mkdirs()



            val imageFileName = "JPEG_${timeStamp}"
            // The camera path sets both fields: the full file the camera writes and a _reduced
            // sibling for the scaled copy. The resized path sets only currentPhotoResizedUri.
            if (!justResized){

                currentPhotoResizedUri = Uri.fromFile(File(storageDir, imageFileName+"_reduced"+".jpg"))


                imageFile =  File(storageDir, imageFileName+".jpg")

                currentPhotoUri = Uri.fromFile(imageFile)
            } else {
                imageFile = File(storageDir, imageFileName+"_resized"+".jpg")
                currentPhotoResizedUri= Uri.fromFile(imageFile)
            }
        } catch (ex: IOException) {
            Toast.makeText(fragment.requireContext(), "Nepodařilo se vytvořit soubor.", Toast.LENGTH_SHORT).show()
        }
        return imageFile
    }

    fun openMediaPicker(){
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        galleryLauncher.launch(intent)
    }

    private fun handleCameraResult(){
        currentPhotoUri?.let {
            // The callback is skipped when decoding or writing fails.
            compressAndSaveBitmap(it)?.let {it1 -> imagePickerCallback.onImagesChosen(listOf(it1)) }
        }
    }

    private fun handleGalleryResult(data: Intent){

        val imageUri = data.data
        // Called only to point currentPhotoResizedUri at a new _resized file, and its return value
        // is ignored. The picked image stays at its content URI and is never copied.
        createImageFile(true)
        imageUri?.let {
            compressAndSaveBitmap( it)?.let {
                imagePickerCallback.onImagesChosen(listOf(it))
            }
        }
    }

    @Throws(IOException::class)
    fun uriToBitmap(context: Context, uri: Uri): Bitmap? {
        val contentResolver = context.contentResolver

        // ImageDecoder exists from API 28. Older versions decode the stream with BitmapFactory and
        // return null if the stream cannot be opened.
        val bitmap: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(contentResolver, uri)
            ImageDecoder.decodeBitmap(source)
        } else {
            context.contentResolver.openInputStream(uri)?.use {
                Bitmap.createBitmap(BitmapFactory.decodeStream(it))
            }
        }

        return bitmap
    }



    private fun compressAndSaveBitmap(uri: Uri): EternalPickerImages? {
        return try {


            // Any exception, including IO errors and a null currentPhotoResizedUri path, ends in
            // null instead of propagating.
            val bitmap: Bitmap? = uriToBitmap(fragment.requireContext(), uri)
            bitmap?.let {
                val resizedBitmap = getResizedBitmap(it, maxSize)
                val resizedFile = File(currentPhotoResizedUri?.path)
                val out = FileOutputStream(resizedFile)

                // Writes over whatever file currentPhotoResizedUri names, so createImageFile must
                // have set it before this runs.
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out)
                out.flush()
                out.close()



                // Pairs the source URI (the camera file or the picked content URI) with the scaled
                // copy.
                EternalPickerImages(uri, currentPhotoResizedUri)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // Scales the image so that its longer side equals maxSize, keeping the aspect ratio
    fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
        var width = image.width
        var height = image.height

        val bitmapRatio = width.toFloat() / height.toFloat()
        // For example, 4000x3000 gives a ratio of 1.33 and so 1024x768, while 3000x4000 gives
        // 768x1024. Square images take the else branch and become 1024x1024. Smaller sources are
        // scaled up to maxSize too.
        if (bitmapRatio > 1) {
            width = maxSize
            height = (width / bitmapRatio).toInt()
        } else {
            height = maxSize
            width = (height * bitmapRatio).toInt()
        }

        return Bitmap.createScaledBitmap(image, width, height, true)
    }





}
