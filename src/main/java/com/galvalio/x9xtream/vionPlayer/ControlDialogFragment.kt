/*
 * Offers the same brightness, volume and speed sliders as a DialogFragment. The player is held
 * through a WeakReference set by setPlayer, which must run before onViewCreated for the speed row
 * to appear. onCreateView inflates the layout, onViewCreated attaches all the listeners, and
 * onDismiss clears the reference. Unlike the Dialog version, the brightness slider does not start
 * from the window or the system setting. Each change reaches the activity through requireActivity.
 */
package com.galvalio.x9xtream.vionPlayer

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.databinding.DialogControlsBinding
import java.lang.ref.WeakReference
import org.videolan.libvlc.MediaPlayer

class ControlDialogFragment : DialogFragment() {
    /**
     * The weak reference does not keep the player alive. Every use calls get() again and accepts
     * null, which turns speed changes into no-ops.
     */
    private var myPlayerReference: WeakReference<MediaPlayer>? = null
    lateinit var binding: DialogControlsBinding
    lateinit var prefsX: PrefsX
    fun setPlayer(player: MediaPlayer?) {
        // Passing null removes any earlier player, so the speed row is hidden the next time the
        // view is created.
        myPlayerReference = if (player != null) WeakReference(player) else null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = DialogControlsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // After dismissal, get() returns null, so a reused fragment needs setPlayer called again
        // to control speed.
        myPlayerReference?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnClose.setOnClickListener {
            dismiss()
        }
        //brightness control
        binding.seekbarBrightness.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress in 0..100) {
                    binding.tvProgressBrightness.text = progress.toString()
                }
                // A progress of 0 still updates the label but never sets the window brightness to
                // zero.
                if (progress <= 0) return
                val brightness = progress / 100f
                // requireActivity throws if the fragment is no longer attached when the slider
                // moves.
                val lp = requireActivity().window.attributes
                lp.screenBrightness = brightness
                requireActivity().window.attributes = lp
                // prefsX is lateinit and must be set before the user moves this slider. It stores
                // the 0..1 value, for example 0.4f at progress 40.
                prefsX.setBrightness(brightness)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        //volume control
        val audioManager =
            requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        binding.seekbarVolume.max = maxVolume
        // Set before the listener is attached, so the setup does not call setStreamVolume.
        binding.seekbarVolume.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        binding.tvProgressVolume.text = binding.seekbarVolume.progress.toString()
        binding.seekbarVolume.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The slider's max equals the stream max, so progress is a valid volume index.
                // Flags 0 shows no system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                binding.tvProgressVolume.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        //Speed control
        val player = myPlayerReference?.get()
        // Hidden when the reference is empty, was cleared, or the player cannot seek.
        if (player == null || !player.isSeekable) {
            binding.sTvSpeed.visibility = View.GONE
            binding.speedContainer.visibility = View.GONE
        }
        binding.btnReset.setOnClickListener {
            binding.seekbarSpeed.progress = 4
            // The reference is read when the button is clicked, so a player collected since setup
            // is skipped.
            setSpeed(1.0f, myPlayerReference?.get())
        }
        binding.seekbarSpeed.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val player = myPlayerReference?.get()
                    // Progress 2 gives 0.5x. Programmatic changes (fromUser false) only refresh
                    // the label.
                    setSpeed(progress / 4.0f, player)
                }

                setTextOfTv(progress / 4.0f, binding.tvProgressSpeed)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        val currentSpeed = myPlayerReference?.get()?.rate
        if (currentSpeed != null) {
            setTextOfTv(currentSpeed, binding.tvProgressSpeed)
            // Truncation snaps the rate down to a quarter step, for example 0.9 becomes progress
            // 3, which is 0.75x.
            binding.seekbarSpeed.progress = (currentSpeed * 4).toInt()
        }
    }

    fun setSpeed(speed: Float, mediaPlayer: MediaPlayer?) {
        mediaPlayer?.rate = speed
        MyUtils.log("speed $speed")
    }

    @SuppressLint("SetTextI18n")
    fun setTextOfTv(speed: Float, tv: TextView) {
        // Uses the default locale, so the separator may be a comma, for example "1,25x".
        val formattedSpeed = String.format("%.2f", speed)
        tv.text = "${formattedSpeed}x"
    }
}
