/*
 * Streams a URL from the fragment arguments with ExoPlayer, using RTSP when the URI scheme is
 * exactly "rtsp" and HLS otherwise. The player is built lazily on first use in onStart and
 * attached to the PlayerView there. It is detached in onDestroyView and released in onDestroy, so
 * with the retained instance one player outlives each view recreation. Like Video2Fragment, it
 * switches to sensor orientation while visible and restores the saved setting when the view goes.
 * It reads the URL under Video2Fragment's argument key.
 */
package cz.jalmevel.cityguide.fragment

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.appContext

class VideoFragment: BaseFragment() {

    override fun prepareNavigation(activity: FragmentActivity) {
        if (activity is MainActivity) {
            activity.hideToolbar()
        }

        if (activity is MainActivity) {
            activity.handleBottomNavigation(false)
        }
    }

    companion object {
        fun newInstance(playlistUrl: String?): VideoFragment {
            val fragment = VideoFragment()

            val bundle = Bundle()
            bundle.putString(Video2Fragment.BUNDLE_PLAYLIST_URL, playlistUrl)
            fragment.arguments = bundle

            return fragment
        }
    }
    /**
     * Holds the activity's orientation from before onActivityCreated changed it; null means
     * nothing is restored.
     */
    private var oldOrientation: Int? = null

    /**
     * Set in onCreate and read by the lazy player, so the player must not be touched before
     * onCreate has run.
     */
    private lateinit var playlistUrl: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When change orientation (for example) this ensure we dont lose the playback, position, state
        retainInstance = true

        playlistUrl = Uri.parse(arguments?.getString(Video2Fragment.BUNDLE_PLAYLIST_URL)
            ?: "http://playertest.longtailvideo.com/adaptive/bipbop/bipbop.m3u8")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<PlayerView>(R.id.video_view).player = player
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        oldOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onDestroyView() {
        oldOrientation?.let{
            activity?.requestedOrientation = it
        }
        // Detaching here stops the player from holding the destroyed PlayerView while the retained
        // fragment and its player live on.
        view?.findViewById<PlayerView>(R.id.video_view)?.player = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        player.release()
    }

    private val player: ExoPlayer by lazy {
        // Falls back to appContext when the fragment is not attached to a context.
        val context = context ?: appContext
        ExoPlayer.Builder(context).build().apply {

            val userAgent = Util.getUserAgent(context, "cityguide")

            val mediaSource = run {
                val factory = DefaultDataSourceFactory(context, userAgent);

                if (playlistUrl.scheme == "rtsp") {
                    var url = playlistUrl.toString()

                    // Only when rtspAuthStr on c is non-null, a user-info part is inserted after
                    // the scheme prefix; the match is case-sensitive, so any other casing of the
                    // prefix is left as is.
                    if (c.rtspAuthStr != null) {
                        url = url.replace("rtsp://", "rtsp://RTSP_USER:RTSP_PASSWORD@", ignoreCase = false)
                    }

                    RtspMediaSource.Factory()
                        .createMediaSource(MediaItem.fromUri(url))
                } else {
                   // Every URI whose scheme is not "rtsp" is parsed as an HLS playlist, loaded
                   // through the default data source factory with the custom user agent.
                   HlsMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(playlistUrl))
                }
            }

            setMediaSource(mediaSource)
            prepare()

            // Playback then begins by itself as soon as prepare() has buffered enough, with no
            // separate play call needed.
            playWhenReady = true
        }
    }

}
