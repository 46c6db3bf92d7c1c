/*
 * Robolectric tests for the video player activity. Each test sets an api-style App.playlist first.
 * The activity is then built either from a hand-made intent or, through launch, from the intent
 * that play, playLocal or playSeason queued on a host activity. The tests click the controller's
 * buttons and popups and check the playback state, saved progress, episode stepping, aspect ratio
 * cycling, subtitle and audio track choice, and the settings dialog. They also check what the next
 * play keeps through App.prefsX.
 */
package com.galvalio.x9xtream.vionPlayer

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Episode
import com.galvalio.x9xtream.database.Playlist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.videolan.libvlc.MediaPlayer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VionPlayerActivityTest {
    private val ctx get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        App.playlist = Playlist(1, "p", "u", "pw", "http://localhost", "", 1, true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The screen the launchers are called from. */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** Starts the player on the intent a launcher made. */
    private fun launch(start: () -> Unit): VionPlayerActivity {
        start()
        // This takes the intent that start queued off the host's queue, so every launch needs its
        // own start call.
        val intent = shadowOf(host).nextStartedActivity
        val act = Robolectric.buildActivity(VionPlayerActivity::class.java, intent).setup().get()
        idle()
        return act
    }

    /**
     * Measuring at 1080 by 2000 and laying out makes the RecyclerView create its rows, which
     * getChildAt then returns.
     */
    private fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
    }

    @Test
    fun playsMovieAndKeepsPlayedProgressOnStop() {
        val url = "http://localhost/movie/u/pw/7.mp4"
        // Built from the KEY_TITLE and KEY_URL extras rather than through a launcher, which keeps
        // the controller at hand for pause and stop later.
        val controller = Robolectric.buildActivity(VionPlayerActivity::class.java,
            Intent(ctx, VionPlayerActivity::class.java).putExtra(VionPlayerActivity.KEY_TITLE, "Movie")
                .putExtra(VionPlayerActivity.KEY_URL, url)).setup()
        val act = controller.get()
        idle()
        val player = act.mediaPlayer!!
        assertTrue(player.isPlaying)
        assertEquals("Movie", act.binding.includedController.tvTitle.text.toString())
        player.setTime(player.length / 4)
        act.binding.includedController.btnForward.performClick()
        // Forward adds 10,000 ms. With a length of 100,000 ms, the time goes from 25,000 to
        // 35,000.
        assertEquals(player.length / 4 + 10_000, player.time)
        act.binding.includedController.btnToggle.performClick()
        assertFalse(player.isPlaying)
        // Pausing and stopping the activity saves progress as a percentage of the length. With the
        // same length, 35,000 * 100 / 100,000 gives 35.
        controller.pause().stop()
        val expected = (player.length / 4 + 10_000) * 100f / player.length
        assertEquals(expected, App.prefsX!!.playedProgress(url), 0.01f)
    }

    @Test
    fun playLocalPlaysTheFileAtItsPath() {
        val act = launch { VionPlayerActivity.playLocal(host, "Saved", "/sdcard/Download/saved.mkv") }
        assertEquals(Uri.parse("file:///sdcard/Download/saved.mkv"), act.mediaPlayer!!.media.uri)
        assertTrue(act.mediaPlayer!!.isPlaying)
    }

    @Test
    fun seasonGoesOnToTheNextEpisodeAndStopsAfterTheLast() {
        val episodes = arrayListOf(Episode(id = "11", title = "Pilot", container_extension = "mkv"),
            Episode(id = "12", title = "Second", container_extension = "mp4"))
        val act = launch { VionPlayerActivity.playSeason(host, "Show", "Season 1", episodes, 0) }
        val c = act.binding.includedController
        // The title joins the show, the season and the episode title with " - ".
        assertEquals("Show - Season 1 - Pilot", c.tvTitle.text.toString())
        // Prev on the first episode does not wrap to the last one; the position stays 0.
        c.btnPrev.performClick()
        assertEquals(0, act.position)
        val first = act.url
        // The URL is the playlist host, then series, the user and the password, then the episode
        // id with its container_extension.
        assertEquals("http://localhost/series/u/pw/11.mkv", first)

        // Moving the main looper's clock ahead three hours lets the first episode play to its end.
        // It is then marked 100 percent played, and the player moves on to episode 12.
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS)
        assertEquals(100f, App.prefsX!!.playedProgress(first), 0f)
        assertEquals("http://localhost/series/u/pw/12.mp4", act.url)
        assertEquals("Show - Season 1 - Second", c.tvTitle.text.toString())

        // Next on the last episode stays at position 1 and shows the last_item toast. When that
        // episode ends, the activity finishes instead of moving on.
        c.btnNext.performClick()
        idle()
        assertEquals(1, act.position)
        assertEquals(act.getString(R.string.last_item), ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS)
        assertTrue(act.isFinishing)
    }

    @Test
    fun aspectRatioCyclesThroughTheSixModesAndIsKept() {
        val act = launch { VionPlayerActivity.play(host, "Movie", "http://localhost/movie/u/pw/7.mp4") }
        val player = act.mediaPlayer!!
        val order = listOf(MediaPlayer.ScaleType.SURFACE_FILL, MediaPlayer.ScaleType.SURFACE_FIT_SCREEN,
            MediaPlayer.ScaleType.SURFACE_BEST_FIT, MediaPlayer.ScaleType.SURFACE_16_9,
            MediaPlayer.ScaleType.SURFACE_4_3, MediaPlayer.ScaleType.SURFACE_ORIGINAL)
        // Seven clicks are one more than the six modes, so the last reading must come back to the
        // first one.
        val seen = (1..7).map { act.binding.includedController.btnFit.performClick(); player.videoScale }
        // Wherever the kept ratio starts, each click moves one step along the cycle.
        val start = order.indexOf(seen[0])
        // Reading i must be order[(start + i) % 6]. If start is 4, the seven readings are 4_3,
        // ORIGINAL, FILL, FIT_SCREEN, BEST_FIT, 16_9 and 4_3 again.
        assertEquals((0..6).map { order[(start + it) % 6] }, seen)
        // The ratio is kept for the next play
        assertEquals(seen.last(), launch { VionPlayerActivity.play(host, "Movie", "http://localhost/movie/u/pw/8.mp4") }.mediaPlayer!!.videoScale)
    }

    @Test
    fun subtitleFromTheDeviceIsAddedAndTracksArePicked() {
        val act = launch { VionPlayerActivity.play(host, "Movie", "http://localhost/movie/u/pw/7.mp4") }
        act.binding.includedController.btnSubtitleTrack.performClick()
        idle()
        val popup = act.supportFragmentManager.findFragmentByTag("subtitle_tracks") as SubtitleTracksPopup
        popup.binding.btnSelectSubtitle.performClick()
        idle()
        // The select button asks for a document through ACTION_OPEN_DOCUMENT. The test answers
        // that request with a content URI, as if the user had picked a file.
        val request = shadowOf(act).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://docs/subs.srt")))
        idle()
        // After the file is added there are two subtitle tracks, and the added one is the second
        // entry and is selected.
        assertEquals(2, act.mediaPlayer!!.spuTracks.size)
        assertEquals(act.mediaPlayer!!.spuTracks[1].id, act.mediaPlayer!!.spuTrack)
        act.binding.includedController.btnSubtitleTrack.performClick()
        idle()
        (act.supportFragmentManager.findFragmentByTag("subtitle_tracks") as SubtitleTracksPopup).binding.rvAudios.laidOut().getChildAt(0).performClick()
        assertEquals(-1, act.mediaPlayer!!.spuTrack)
    }

    @Test
    fun audioTrackPickedInThePopupIsSelected() {
        val act = launch { VionPlayerActivity.play(host, "Movie", "http://localhost/movie/u/pw/7.mp4") }
        act.binding.includedController.btnAudioTrack.performClick()
        idle()
        val rv = (act.supportFragmentManager.findFragmentByTag("audio_tracks") as AudioTracksPopup).binding.rvAudios.laidOut()
        // The popup lists two audio tracks, and the second is checked, so the player starts on the
        // second track.
        assertEquals(2, rv.childCount)
        assertTrue(rv.getChildAt(1).findViewById<CheckBox>(R.id.cb).isChecked)
        rv.getChildAt(0).performClick()
        assertEquals(-1, act.mediaPlayer!!.audioTrack)
    }

    @Test
    fun controlsSetVolumeAndSpeedAndKeepBrightnessForTheNextPlay() {
        val act = launch { VionPlayerActivity.play(host, "Movie", "http://localhost/movie/u/pw/7.mp4") }
        Settings.System.putInt(act.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 102)
        act.binding.includedController.btnSettings.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as ControlDialog
        // No brightness of the player's own yet: the system's 102 of 255 shows as 40
        assertEquals(listOf("40", 40), listOf(dialog.binding.tvProgressBrightness.text.toString(), dialog.binding.seekbarBrightness.progress))
        // The dialog is wide enough for its bars: the brightness bar gets a third of a 411dp screen or more.
        assertTrue(dialog.binding.seekbarBrightness.width > act.resources.displayMetrics.widthPixels / 3)
        // The 0 to 100 bar is stored as a fraction, so a progress of 30 is saved as brightness
        // 0.3.
        dialog.binding.seekbarBrightness.progress = 30
        assertEquals(0.3f, App.prefsX!!.brightness, 0.001f)
        // The volume bar sets the STREAM_MUSIC volume directly: progress 5 gives volume 5.
        dialog.binding.seekbarVolume.progress = 5
        assertEquals(5, act.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))
        // One DPAD_RIGHT key press on the speed bar leaves the player's rate at 1.25.
        dialog.binding.seekbarSpeed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(1.25f, act.mediaPlayer!!.rate, 0f)
        // A player started after this reads the saved 0.3 and applies it to its window's
        // screenBrightness.
        val next = launch { VionPlayerActivity.play(host, "Movie", "http://localhost/movie/u/pw/8.mp4") }
        assertEquals(0.3f, next.window.attributes.screenBrightness, 0.001f)
    }
}
