/*
 * Lists the subtitle (SPU) tracks of a libVLC MediaPlayer and lets the user switch between them,
 * with two buttons that close the dialog and forward the tapped view to onClick. setPlayer must be
 * called before the view is created, since onViewCreated reads the current track and the track
 * list from it. The player is held only through a WeakReference, so once it is gone the list stays
 * empty and taps do nothing.
 */
package com.galvalio.x9xtream.vionPlayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.galvalio.x9xtream.databinding.DialogSubtitleTracksBinding
import java.lang.ref.WeakReference
import org.videolan.libvlc.MediaPlayer

class SubtitleTracksPopup : DialogFragment() {
    lateinit var binding: DialogSubtitleTracksBinding
    private var myPlayerReference: WeakReference<MediaPlayer>? = null
    /**
     * Receives the tapped button, letting the caller tell the online and select-subtitle buttons
     * apart.
     */
    var onClick: (View) -> Unit = {}
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogSubtitleTracksBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // Only the reference is cleared; the player itself is not released here.
        myPlayerReference?.clear()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnClose.setOnClickListener {
            dismiss()
        }
        binding.btnOnlineSubtitles.setOnClickListener {
            dismiss()
            onClick(it)
        }
        binding.btnSelectSubtitle.setOnClickListener {
            dismiss()
            onClick(it)
        }
        val adapter = TracksAdapter {
            myPlayerReference?.get()?.setSpuTrack(it)
        }
        // With no reachable player this falls back to -2, the adapter's own default selection.
        adapter.selected = myPlayerReference?.get()?.spuTrack ?: -2
        binding.rvAudios.adapter = adapter
        myPlayerReference?.get()?.spuTracks?.let {
            adapter.changeList(it)
        }
        binding.rvAudios.adapter = adapter
    }

    fun setPlayer(player: MediaPlayer?) {
        myPlayerReference = if (player != null) {
            WeakReference(player)
        } else {
            null
        }
    }
}
