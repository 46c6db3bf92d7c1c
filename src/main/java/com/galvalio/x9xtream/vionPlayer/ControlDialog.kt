/*
 * Shows a dialog with three sliders for the host activity's window brightness, the music stream
 * volume and the playback rate of a libvlc MediaPlayer. onCreate inflates the layout, sets each
 * slider from the current state, and only then attaches the listeners that write slider moves
 * back. So that setup does not trigger writes for brightness or volume. The player must be
 * assigned before the dialog is created, and prefsX before the brightness slider is moved. The
 * speed slider works in quarter steps (progress / 4).
 */
package com.galvalio.x9xtream.vionPlayer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.databinding.DialogControlsBinding
import org.videolan.libvlc.MediaPlayer

class ControlDialog(var activity: Activity) : Dialog(activity) {
    /**
     * Read once in onCreate to decide whether the speed row is shown, and read again whenever
     * speed is set or reset.
     */
    var player: MediaPlayer? = null
    lateinit var binding: DialogControlsBinding
    lateinit var prefsX: PrefsX

    /**
     * With a null player the safe call skips the rate change, but the speed is still logged.
     */
    fun setSpeed(speed: Float, mediaPlayer: MediaPlayer?) {
        mediaPlayer?.rate = speed
        MyUtils.log("speed $speed")
    }

    @SuppressLint("SetTextI18n")
    fun setTextOfTv(speed: Float, tv: TextView) {
        // The format uses the default locale, so the decimal separator can differ: 1.5f gives
        // "1.50x" in many locales.
        val formattedSpeed = String.format("%.2f", speed)
        tv.text = "${formattedSpeed}x"
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogControlsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        //brightness control
        var brightness = (activity.window.attributes.screenBrightness * 100).toInt()
        // Without an override of the window's own (-1, or 0) the system setting is read. Its
        // scale runs 0 to 255, brought to the slider's 0..100.
        if (brightness <= 0) {
            // Integer math truncates: a system value of 128 gives 128 * 100 / 255 = 50.
            brightness = Settings.System.getInt(
                activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0
            ) * 100 / 255
        }
        // Set before the listener is attached, so this does not change the window or save to
        // prefsX.
        binding.seekbarBrightness.progress = brightness
        // Only values within 0..100 are written to the label.
        if (brightness in 0..100) {
            binding.tvProgressBrightness.text = brightness.toString()
        }
        binding.btnClose.setOnClickListener {
            dismiss()
        }
        binding.seekbarBrightness.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress in 0..100) {
                    binding.tvProgressBrightness.text = progress.toString()
                }
                // A progress of 0 still shows "0" in the label but is never applied. This keeps
                // the window's brightness above zero.
                if (progress <= 0) return
                // Maps 0..100 to the window's 0..1 scale, so 75 becomes 0.75f.
                val brightness = progress / 100f
                val lp = activity.window.attributes
                lp.screenBrightness = brightness
                // The attributes must be assigned back for the window to apply the new brightness.
                activity.window.attributes = lp
                // prefsX is lateinit, so it must be set before the user moves this slider.
                prefsX.setBrightness(brightness)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        //volume control
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The slider's range matches the stream's own steps, so progress can go straight to
        // setStreamVolume.
        binding.seekbarVolume.max = maxVolume
        binding.seekbarVolume.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        binding.tvProgressVolume.text = binding.seekbarVolume.progress.toString()
        binding.seekbarVolume.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Flags 0 means the system volume panel is not shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                binding.tvProgressVolume.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        //Speed control
        if (player == null || !player!!.isSeekable) {
            // Without a player, or with a non-seekable one, the speed label and controls are
            // hidden.
            binding.sTvSpeed.visibility = View.GONE
            binding.speedContainer.visibility = View.GONE
        }
        binding.btnReset.setOnClickListener {
            // Progress 4 is 1.0x. A programmatic change reaches the listener with fromUser false,
            // which updates only the label, so the rate is set on the next line.
            binding.seekbarSpeed.progress = 4
            setSpeed(1.0f, player)
        }
        binding.seekbarSpeed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The fromUser guard stops the setup step and the reset from writing the rate a
                // second time. Example: progress 6 gives 1.5x.
                if (fromUser) setSpeed(progress / 4.0f, player)
                setTextOfTv(progress / 4.0f, binding.tvProgressSpeed)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        val currentSpeed = player?.rate
        if (currentSpeed != null) {
            setTextOfTv(currentSpeed, binding.tvProgressSpeed)
            // toInt truncates to a quarter step, so a rate of 1.3 becomes 5. If that changes the
            // progress, the listener rewrites the label to "1.25x".
            binding.seekbarSpeed.progress = (currentSpeed * 4).toInt()
        }
    }

    /**
     * Volume keys are used up while the dialog has focus. The slider changes within 0..max, and
     * its listener applies the volume.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // Increase volume
                binding.seekbarVolume.progress =
                    (binding.seekbarVolume.progress + 1).coerceAtMost(binding.seekbarVolume.max)
                true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // Decrease volume
                binding.seekbarVolume.progress = (binding.seekbarVolume.progress - 1).coerceAtLeast(0)
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }
}
