/*
 * Robolectric tests for the player's online subtitle search dialog. setUp starts StubServers and
 * points the app's preferences at them. It then starts VionPlayerActivity through its play
 * launcher and shows an OnlineSubtitlesDialog on that activity. search picks a language in the
 * spinner, types a query, clicks search and waits until the progress bar is gone. The tests cover
 * a search with no match, a failed request and a downloaded subtitle, and tearDown stops the
 * servers after each test.
 */
package com.galvalio.x9xtream.vionPlayer

import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.View
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.stubs.StubServers
import com.galvalio.x9xtream.vionPlayer.subtitles.OnlineSubtitlesDialog
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnlineSubtitlesTest {
    private lateinit var servers: StubServers
    private lateinit var act: VionPlayerActivity
    private lateinit var dialog: OnlineSubtitlesDialog

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks cond, then fails with AssertionError once 10 seconds have passed. Otherwise it idles
     * the main looper so posted callbacks run, and sleeps 20 ms before the next check.
     */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            idle(); Thread.sleep(20)
        }
    }

    @Before
    fun setUp() {
        servers = StubServers.start()
        // App.prefsX must already exist when setUp runs, or the !! throws before any test starts.
        servers.configure(App.prefsX!!)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        VionPlayerActivity.play(host, "Fast Roads", "http://localhost/movie/u/pw/7.mp4")
        // The player is built from the intent that play queued on the host, so it gets the same
        // extras a real launch would.
        act = Robolectric.buildActivity(VionPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The looper is idled before the dialog is made, so the player's posted startup work has
        // run first.
        idle()
        dialog = OnlineSubtitlesDialog(act).also { it.show() }
    }

    @After
    fun tearDown() = servers.stop()

    /** Picks the language by name, searches query and waits for the answer. */
    private fun search(language: String, query: String) {
        val spinner = dialog.binding.spinner
        // first throws NoSuchElementException when no spinner entry equals language, so the names
        // the tests pass must match the adapter's items exactly.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == language })
        idle()
        dialog.binding.etQuery.setText(query)
        dialog.binding.btnSearch.performClick()
        waitUntil { dialog.binding.pbRefreshing.visibility == View.GONE }
    }

    @Test
    fun searchWithoutMatchEndsWithAnEmptyList() {
        search("French", "Fast Roads")
        assertEquals("fr", act.prefsX.subLangSearch)
        assertEquals(0, dialog.adapter.itemCount)
    }

    @Test
    fun failedSearchEndsTheSpinnerAndSaysSo() {
        // With the servers stopped before the search, the request fails. search still returns,
        // because it waits only for the progress bar to be hidden.
        servers.stop()
        search("French", "Fast Roads")
        assertEquals(act.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pickedSubtitleIsDownloadedAndAddedToThePlayer() {
        // Unlike the French search, this language and query give exactly one result.
        search("Portuguese", "fast roads")
        assertEquals(1, dialog.adapter.itemCount)
        val rv = dialog.binding.recyclerView
        // The RecyclerView creates no child rows until it is measured and laid out; getChildAt(0)
        // needs a row to click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 2000)
        rv.getChildAt(0).performClick()
        waitUntil { act.mediaPlayer!!.spuTracks != null }
        // The download is expected in a Subtitles folder under the public Downloads directory,
        // with the name given here.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Subtitles/Fast Roads _2020.srt")
        assertTrue(file.readText().contains("Liguem os motores."))
        // The downloaded subtitle is the second entry of spuTracks, and the player selects it.
        assertEquals(act.mediaPlayer!!.spuTracks[1].id, act.mediaPlayer!!.spuTrack)
    }
}
