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
    /**
     * Held weakly so this dialog never keeps the player alive; every use goes through get() and
     * may find nothing.
     */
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

        // RV
        val rv = TracksAdapter { pos ->
            myPlayerReference?.get()?.setAudioTrack(pos)
        }


        // Falls back to -2 when no player was set or it has been collected.
        val currAudioPos = myPlayerReference?.get()?.getAudioTrack() ?: -2
        rv.selected = currAudioPos
        binding.rvAudios.adapter = rv
        val audios = myPlayerReference?.get()?.audioTracks
        // A null track list leaves the adapter's list unchanged.
        if (audios != null) rv.changeList(audios)
        binding.rvAudios.adapter = rv
    }

    fun setPlayer(myObject: MediaPlayer?) {
        // Passing null clears any previous player.
        myPlayerReference = myObject?.let { WeakReference(it) }
    }
}
