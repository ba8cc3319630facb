package cz.jalmevel.et_kutils.cameraPicker

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared state of [CameraActivity] and [CameraPickerFragment]
 */
class MyViewModel : ViewModel() {

    private val finishedImages = MutableLiveData<ArrayList<Uri>>()
    private val _toGal = MutableLiveData<Boolean>()
    private val _end = MutableLiveData<Boolean>()

    /** Saved photos, set once the user accepts them */
    val finishedImagesLive: LiveData<ArrayList<Uri>> = finishedImages

    /** A photo was taken, show the gallery */
    val toGal: LiveData<Boolean> = _toGal

    /** The user cancelled the picker */
    val end: LiveData<Boolean> = _end

    fun addToFinishedImages(images: ArrayList<Uri>) {
        // Replaces the whole list rather than appending. Setting value must happen on the main
        // thread.
        finishedImages.value = images
    }

    fun setToGal(value: Boolean) {
        // Set on the main thread. Use postValue semantics elsewhere if called from a background
        // thread.
        _toGal.value = value
    }

    fun setEnd(value: Boolean) {
        _end.value = value
    }
}
