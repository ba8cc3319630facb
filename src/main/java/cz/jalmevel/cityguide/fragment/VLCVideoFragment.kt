/*
 * Creates a fragment that carries a playlist URL in its arguments under "BUNDLE_PLAYLIST_URL". A
 * null URL is stored as null.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle

class VLCVideoFragment : BaseFragment() {

    companion object {
        fun newInstance(playlistUrl: String?) : VLCVideoFragment {
            val frg = VLCVideoFragment()
            val args = Bundle()
            args.putString("BUNDLE_PLAYLIST_URL", playlistUrl)
            frg.arguments = args
            return frg
        }
    }
}
