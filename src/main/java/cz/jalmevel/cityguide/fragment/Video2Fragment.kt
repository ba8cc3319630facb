/*
 * Plays a single video URL from the fragment arguments in a VideoView and hides a loading
 * indicator once the video is prepared. newInstance puts the URL into the arguments, onCreateView
 * hands it to the view, and onStart starts playback. While shown, it lets the sensor choose the
 * screen orientation. The activity's previous setting is saved in onActivityCreated and restored
 * in onDestroyView.
 */
package cz.jalmevel.cityguide.fragment

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible

class Video2Fragment : BaseFragment(){

    /**
     * Hides the toolbar and the bottom navigation, but only when the host is MainActivity; any
     * other activity is left unchanged.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        if (activity is MainActivity) {
            activity.hideToolbar()
        }

        if (activity is MainActivity) {
            activity.handleBottomNavigation(false)
        }
    }

    var mediaControls: MediaController? = null
    private var oldOrientation: Int? = null
    companion object {
        const val BUNDLE_PLAYLIST_URL: String = "BUNDLE_PLAYLIST_URL"
        /**
         * A null playlistUrl is stored as null, and onCreateView then skips setting a URI, so
         * nothing is loaded.
         */
        fun newInstance(playlistUrl: String?): Video2Fragment {
            val fragment = Video2Fragment()

            val bundle = Bundle()
            bundle.putString(BUNDLE_PLAYLIST_URL, playlistUrl)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.video_2_fragment, container, false)
        arguments?.getString(BUNDLE_PLAYLIST_URL)?.let {
            v.findViewById<VideoView>(R.id.simpleVideoView).setVideoURI(Uri.parse(it))
        }
        v.findViewById<VideoView>(R.id.simpleVideoView).requestFocus()

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Saved before the line below overwrites it, so onDestroyView can put it back; it stays
        // null when no activity is attached.
        oldOrientation = activity?.requestedOrientation

        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onStart() {
        super.onStart()

        // The progress bar stays visible until the VideoView reports that the media is prepared.
        requireView().findViewById<VideoView>(R.id.simpleVideoView)?.setOnPreparedListener {

            val progressBar = (requireView().findViewById<ProgressBar>(R.id.loading))
            progressBar.visible(false)
        }
        requireView().findViewById<VideoView>(R.id.simpleVideoView).start()
    }

    override fun onDestroyView() {
        oldOrientation?.let{
            activity?.requestedOrientation = it
        }
        super.onDestroyView()
    }
}
