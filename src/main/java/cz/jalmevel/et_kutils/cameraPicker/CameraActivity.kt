/*
 * Runs the camera picker screen. It takes photo properties and camera settings from the launching
 * intent, or from saved state after recreation, and shows a picker fragment built from them. The
 * shared view model ends the screen: a finished image list returns RESULT_OK with the list under
 * IMAGES_KEY, and any non-null end value returns RESULT_CANCELED. onSaveInstanceState stores both
 * settings objects and a flag that onCreate reads on the next start.
 */
package cz.jalmevel.et_kutils.cameraPicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.et_kutils.R

class CameraActivity : AppCompatActivity() {

    lateinit var cameraPickerFragment: CameraPickerFragment
    lateinit var photoProperties: PhotoProperties
    lateinit var cameraSettings: CameraSettings
    var model: MyViewModel? = null
    /**
     * True once state has been saved; onCreate reloads it from the bundle, so a fresh launch
     * starts with false.
     */
    var crash = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this).get(MyViewModel::class.java)

        setContentView(R.layout.camera_activity)

        // Set when the activity is recreated from a saved instance state
        crash = savedInstanceState?.getBoolean(CRASH) ?: false

        val b = intent.extras
        // A fresh launch needs both parcelable extras, or the !! assertion throws.
        if (!crash) {
            photoProperties = b?.getParcelable(PHOTO_PROPERTIES)!!
            cameraSettings = b?.getParcelable(SETTINGS)!!
        } else {
            photoProperties = savedInstanceState?.getParcelable(PHOTO_PROPERTIES_STATE)!!
            cameraSettings = savedInstanceState?.getParcelable(CAMERA_SETTINGS_STATE)!!
        }
        cameraPickerFragment = CameraPickerFragment.newInstance(photoProperties, cameraSettings)
        // On recreation the fragment manager restores the earlier fragment, so replacing only on a
        // fresh launch avoids adding a second copy.
        if (!crash) {
            savedInstanceState?.remove(CRASH)
            supportFragmentManager.beginTransaction()
                .replace(R.id.root_container, cameraPickerFragment)
                .commit()
        }

        model!!.finishedImagesLive.observe(this) { imagesList ->
            val intent = Intent()
            intent.putExtra(IMAGES_KEY, imagesList)
            setResult(Activity.RESULT_OK, intent)
            savedInstanceState?.remove(CRASH)
            finish()
        }

        model!!.end.observe(this) { end ->
            if (end != null) {
                setResult(Activity.RESULT_CANCELED, Intent())
                savedInstanceState?.remove(CRASH)
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        crash = true
        outState.putParcelable(PHOTO_PROPERTIES_STATE, photoProperties)
        outState.putParcelable(CAMERA_SETTINGS_STATE, cameraSettings)
        outState.putBoolean(CRASH, crash)
    }
}
