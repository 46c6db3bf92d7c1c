/*
 * Shows the audio tracks of a libVLC MediaPlayer in a dialog list and switches the player to the
 * track the user taps. The player is held only weakly and must be passed in through setPlayer
 * before the view is created, because onViewCreated reads its tracks once.
 */
package com.galvalio.x9xtream.vionPlayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.galvalio.x9xtream.databinding.DialogAudioTracksBinding

import java.lang.ref.WeakReference

import org.videolan.libvlc.MediaPlayer

class AudioTracksPopup : DialogFragment() {
    private var myPlayerReference: WeakReference<MediaPlayer>? = null

    lateinit var binding: DialogAudioTracksBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogAudioTracksBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        myPlayerReference?.clear()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnClose.setOnClickListener { dismiss() }

        // The value the adapter reports goes straight to setAudioTrack, so a tap does nothing once
        // the player has been collected.
        val adapter = TracksAdapter { pos ->
            myPlayerReference?.get()?.setAudioTrack(pos)
        }


        // With no reachable player, -2 becomes the selection.
        val currAudioPos = myPlayerReference?.get()?.getAudioTrack() ?: -2
        adapter.selected = currAudioPos
        binding.rvAudios.adapter = adapter
        val audios = myPlayerReference?.get()?.audioTracks
        if (audios != null) adapter.changeList(audios)
        binding.rvAudios.adapter = adapter
    }

    fun setPlayer(player: MediaPlayer?) {
        myPlayerReference = player?.let { WeakReference(it) }
    }
}
