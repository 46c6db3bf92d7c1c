/*
 * Keeps the player's aspect-ratio setting in PrefsX, applies it to a libVLC MediaPlayer and its
 * toggle icon, and maps a video width to a resolution badge drawable. changeAspect advances the
 * stored ratio one step through a fixed cycle and then calls updateAspectRatio, which reads the
 * value back from prefs and sets the player's videoScale and the icon. All state lives in the
 * shared prefs object.
 */
package com.galvalio.x9xtream.vionPlayer

import android.widget.ImageView
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.R
import org.videolan.libvlc.MediaPlayer

class PlayerUtils {

    companion object {

        /**
         * Resolved on first use, so App.prefsX must be set before any method here runs, or the !!
         * throws.
         */
        private val prefs: PrefsX by lazy { App.prefsX!! }

        fun changeAspect(mediaPlayer: MediaPlayer?, iv: ImageView) {
            // Cycle order is Default, Screen Fit, Best Fit, 16:9, 4:3, Original, then Default
            // again; any unrecognised stored value restarts at Default.
            val nextRatio = when (prefs.aspectRatio) {
                "Default" -> "Screen Fit"
                "Original" -> "Default"
                "Screen Fit" -> "Best Fit"
                "Best Fit" -> "16:9"
                "16:9" -> "4:3"
                "4:3" -> "Original"
                else -> "Default"
            }
            prefs.aspectRatio = nextRatio
            updateAspectRatio(mediaPlayer, iv)
        }

        fun updateAspectRatio(mediaPlayer: MediaPlayer?, iv: ImageView) {
            // Strings outside these six cases change nothing; with a null mediaPlayer the icon is
            // still updated.
            when (prefs.aspectRatio) {
                "Default" -> {
                    mediaPlayer?.videoScale = MediaPlayer.ScaleType.SURFACE_FILL
                    iv.setImageResource(R.drawable.ic_full)
                }
                "4:3" -> {
                    mediaPlayer?.videoScale = MediaPlayer.ScaleType.SURFACE_4_3
                    iv.setImageResource(R.drawable.ic_4_3)
                }
                "16:9" -> {
                    mediaPlayer?.videoScale = MediaPlayer.ScaleType.SURFACE_16_9
                    iv.setImageResource(R.drawable.ic_16_9)
                }
                "Original" -> {
                    mediaPlayer?.videoScale = MediaPlayer.ScaleType.SURFACE_ORIGINAL
                    iv.setImageResource(R.drawable.vp_ic_display)
                }
                "Screen Fit" -> {
                    mediaPlayer?.videoScale = MediaPlayer.ScaleType.SURFACE_FIT_SCREEN
                    iv.setImageResource(R.drawable.ic_full_2)
                }
                "Best Fit" -> {
                    mediaPlayer?.videoScale = MediaPlayer.ScaleType.SURFACE_BEST_FIT
                    iv.setImageResource(R.drawable.ic_center_inside)
                }
            }
        }

        /**
         * Later checks overwrite earlier ones, so the highest threshold passed wins: width 1920
         * passes 600, 1200 and 1900 but not 2000, giving ic_full_hd, while any width up to 600
         * keeps ic_minus.
         */
        fun getProperResLogo(width: Int): Int {
            var res = R.drawable.ic_minus

            if (width < 100)
                res = R.drawable.ic_minus
            if (width > 600)
                res = R.drawable.ic_sd
            if (width > 1200)
                res = R.drawable.ic_hd
            if (width > 1900)
                res = R.drawable.ic_full_hd
            if (width > 2000)
                res = R.drawable.ic_qhd
            if (width > 3800)
                res = R.drawable.ic_4k
            if (width > 6000)
                res = R.drawable.ic_8k

            return res
        }

    }

}
