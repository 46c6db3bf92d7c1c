/*
 * Runs the info screens and the trailer player with every request failing, to check their
 * fallbacks: an empty-series message, a movie playable from its bundle alone, a person screen that
 * closes with an error, and trailer controls driven directly through the player callbacks. The
 * panel address and TMDB_URL in PrefsX both point at a local port with nothing listening, so
 * requests fail instead of returning data.
 */
package com.galvalio.x9xtream.infos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.vionPlayer.VionPlayerActivity
import com.galvalio.x9xtream.vionPlayer.YoutubePlayerActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.net.ServerSocket

/** Info screens against a panel and a TMDB that do not answer (a closed local port). */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    /**
     * Binding port 0 gets a free port from the system, and closing the socket at once leaves that
     * port most likely unused, so connections to it are refused.
     */
    private val host = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }

    @Before
    fun setUp() {
        App.playlist = Playlist(1, "p", "user", "pass", host, "", 1, true)
        // TMDB requests go to the same unanswered port.
        App.prefsX!!.setString("TMDB_URL", "$host/")
    }

    @After
    fun tearDown() {
        App.playlist = null
    }

    private fun <T : Activity> launch(cls: Class<T>, extras: Bundle): T =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get()

    /**
     * The same polling as in InfoJobsTest, capped at 10 seconds.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    @Test
    fun emptySeriesShowsNoSeasonsFound() {
        // With no series data the name comes from the bundle and the episode list stays empty.
        val a = launch(SeriesInfoActivity::class.java, SeriesStream().apply { name = "Show"; seriesId = 5 }.toBundle())
        waitFor { a.binding.tvEmpty.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.no_seasons_episodes_found), a.binding.tvEmpty.text.toString())
        assertEquals("Show", a.binding.tvName.text.toString())
        assertEquals(0, a.binding.rvEpisodes.adapter!!.itemCount)
    }

    @Test
    fun movieWithoutPanelInfoPlaysWithTheStreamsExtension() {
        val stream = MovieStream().apply { name = "Film"; streamId = 42; containerExtension = "mkv" }
        val a = launch(MovieInfoActivity::class.java, stream.toBundle())
        // The loading bar going away means the failed request has been handled; the play URL is
        // then built from the bundle alone.
        waitFor { a.binding.pbLoading.visibility == View.GONE }
        assertEquals("Film", a.binding.tvName.text.toString())
        a.binding.btnPlay.performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(VionPlayerActivity::class.java.name, started.component?.className)
        // Without panel info the bundle's containerExtension is used, giving
        // host/movie/user/pass/42.mkv.
        assertEquals("$host/movie/user/pass/42.mkv", started.getStringExtra("url"))
    }

    @Test
    fun failedPersonRequestShowsErrorAndCloses() {
        val a = launch(PersonInfoActivity::class.java, Bundle().apply { putString("id", "31") })
        // The screen must both finish and show the error toast, and each is awaited in turn.
        waitFor { a.isFinishing }
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.error) }
    }

    @Test
    fun trailerControlsFollowWhatThePlayerReports() {
        val a = launch(YoutubePlayerActivity::class.java, Bundle().apply { putString("video_id", "abc") })
        // A dynamic proxy implements YouTubePlayer with every method returning null, so the
        // activity's listener methods can be called without a real player.
        val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(YouTubePlayer::class.java)) { _, _, _ -> null } as YouTubePlayer
        a.onVideoDuration(player, 120f)
        a.onCurrentSecond(player, 30f)
        a.onStateChange(player, PlayerConstants.PlayerState.BUFFERING)
        a.onPlaybackQualityChange(player, PlayerConstants.PlaybackQuality.HD720)
        shadowOf(Looper.getMainLooper()).idle()
        // A duration of 120 and a current second of 30 must give 25, since 30 of 120 seconds is 25
        // percent; the duration label formats 120 seconds as 120_000 milliseconds.
        assertEquals(25, a.binding.included.seekBar.progress)
        assertEquals(MyUtils.formatMillis(120_000), a.binding.included.tvDuration.text.toString())
        // BUFFERING must show the buffering spinner, and HD720 must be labelled "HD 720P".
        assertEquals(View.VISIBLE, a.binding.pbBuffering.visibility)
        assertEquals("HD 720P", a.binding.included.tvRes.text.toString())
        // Locked, back only shows a toast; unlocked, it closes.
        a.binding.included.btnLock.performClick()
        a.onBackPressed()
        assertFalse(a.isFinishing)
        a.binding.btnUnlock.performClick()
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
