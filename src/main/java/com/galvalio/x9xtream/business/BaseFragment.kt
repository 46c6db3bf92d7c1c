/*
 * Base for fragments that reads two optional string arguments when created, lazily resolves the
 * current playlist and the preferences object, and keeps one window scroll listener tied to the
 * view's lifetime. Both lazy values check the App-wide field first and fill it when they build a
 * value, so later fragments reuse it. Scroll listeners go through setWindowScrollListener, which
 * drops the previous one, and onDestroyView detaches the one still registered.
 */
package com.galvalio.x9xtream.business

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment

import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.start.MyPlaylistsActivity
import com.galvalio.x9xtream.startAct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

const val ARG_PARAM1 = "param1"
const val ARG_PARAM2 = "param2"

abstract class BaseFragment : Fragment() {

    var param1: String? = null
    var param2: String? = null
    /**
     * Returns 0 unless a subclass overrides it.
     */
    open fun getLayout(): Int {
        return 0
    }

    // Falls back to the stored current playlist, or opens the playlist picker when there is none
    val playlist by lazy {
        App.playlist ?: run {
            MyUtils.log("Retriving playlist from DATABASE")
            val ctx = context
            if (ctx != null) {
                // runBlocking on the IO dispatcher blocks the calling thread until the query
                // returns, so the first read of playlist waits on the database.
                val playlist = runBlocking(Dispatchers.IO) { LocalDb.dao(ctx).getCurrentPlaylist() }
                if (playlist != null) {
                    MyUtils.log("Retrieved playlist from DATABASE")
                    App.playlist = playlist
                } else {
                    MyUtils.log("Retrieved playlist from DATABASE is null")
                    // With no stored playlist the picker is opened, and the property still
                    // resolves to the fallback below.
                    startAct(
                        MyPlaylistsActivity::class.java
                    )
                }
            } else {
                MyUtils.log("Could not retrieve playlist from DATABASE. Context is null")
            }
            // Re-reads App.playlist so a value stored just above is returned; otherwise an id -1
            // Playlist is used, and the lazy keeps that value for this fragment's life.
            App.playlist ?: Playlist(-1, "", "", "", "", "", 0, true)
        }
    }
    val prefs by lazy {
        App.prefsX ?: run {
            // requireContext throws if the fragment is not attached when prefs is first read.
            PrefsX(requireContext()).also { App.prefsX = it }
        }
    }

    private var scrollObserver: ViewTreeObserver? = null
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * Listens to the window's scrolls, through view's observer, in place of the listener set
     * before. The window outlives the view, so the listener goes with the view.
     */
    protected fun setWindowScrollListener(view: View, listener: ViewTreeObserver.OnScrollChangedListener) {
        removeWindowScrollListener()
        scrollListener = listener
        scrollObserver = view.viewTreeObserver.apply { addOnScrollChangedListener(listener) }
    }

    private fun removeWindowScrollListener() {
        // Removing from an observer that is no longer alive throws IllegalStateException, hence
        // the isAlive check.
        scrollObserver?.takeIf { it.isAlive }?.removeOnScrollChangedListener(scrollListener)
    }

    override fun onDestroyView() {
        removeWindowScrollListener()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both params stay null when there are no arguments or a key is absent.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
}
