/*
 * Runs the movie, series, person and M3U info screens against StubServers, which answer for both
 * the panel and TMDB, and follows each tap to the intent, dialog, sheet or cast session it
 * produces. setUp points PrefsX and App.playlist at the servers; tearDown stops them, clears the
 * playlist and resets CastContext so a cast session connected in one test does not outlive it.
 * Screens load off the main thread, so waitFor polls until lists reach their expected sizes, and
 * tap lays the window out before touching a row.
 */
package com.galvalio.x9xtream.infos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.galvalio.x9xtream.R
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.business.parser.M3UItem
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.downloaded.DownloadersSheet
import com.galvalio.x9xtream.stubs.StubServers
import com.galvalio.x9xtream.vionPlayer.VionPlayerActivity
import com.galvalio.x9xtream.vionPlayer.YoutubePlayerActivity
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The info screens against the stand-in panel and TMDB. */
@RunWith(RobolectricTestRunner::class)
class InfoJobsTest {
    private lateinit var stubs: StubServers
    /**
     * A getter, so it always returns the address of the servers started for the current test.
     */
    private val base get() = stubs.baseUrl

    @Before
    fun setUp() {
        stubs = StubServers.start()
        stubs.configure(App.prefsX!!)
        // The playlist's "demo" and "secret" reappear as path segments in every expected stream
        // URL below.
        App.playlist = Playlist(1, "Demo", "demo", "secret", stubs.baseUrl, "", 1, true)
    }

    @After
    fun tearDown() {
        stubs.stop()
        App.playlist = null
        CastContext.resetForTest()
    }

    private fun <T : Activity> launch(cls: Class<T>, extras: Bundle): T =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get()

    /**
     * Idles the main looper and sleeps 20 ms between checks for up to 15 seconds; the closing
     * assertTrue evaluates the condition once more, so a timeout fails the test here.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    private fun count(rv: RecyclerView) = rv.adapter!!.itemCount

    /** Lays the screen out so that list rows exist, then taps row i of rv. */
    private fun tap(a: Activity, rv: RecyclerView, i: Int) {
        val root = a.window.decorView
        // RecyclerView creates no row views until it is measured and laid out, so a fixed 1080 by
        // 1920 pass is forced before findViewHolderForAdapterPosition is called.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun movieShowsPanelInfoAndTmdbAndPlaysTrailerAndMovie() {
        val a = launch(MovieInfoActivity::class.java, MovieStream().apply { name = "Fast"; streamId = 201; containerExtension = "mkv" }.toBundle())
        val b = a.binding
        // Two cast members and one video mean the loaded data has been applied; the name, genre
        // and rating checked next come from it, not from the bundle's "Fast".
        waitFor { count(b.rvCast) == 2 && count(b.rvVideos) == 1 }
        assertEquals("Fast Roads", b.tvName.text.toString())
        assertEquals("Action", b.tvGenre.text.toString())
        // The rating is compared with a tolerance of 0.06.
        assertEquals(3.55f, b.ratingBar.rating, 0.06f)
        assertEquals(1, count(b.rvCrew))
        assertEquals(View.VISIBLE, b.sliderView.visibility)

        tap(a, b.rvVideos, 0)
        // A video row starts the trailer player with the video's id in the video_id extra.
        assertEquals("trailer9001", shadowOf(a).nextStartedActivity.getStringExtra("video_id"))
        tap(a, b.rvCast, 0)
        val person = shadowOf(a).nextStartedActivity
        assertEquals(PersonInfoActivity::class.java.name, person.component?.className)
        // The person id is passed as a string extra, the form
        // personShowsTmdbDataAndOpensImagesFullscreen launches with.
        assertEquals("501", person.getStringExtra("id"))

        b.btnPlay.performClick()
        val play = shadowOf(a).nextStartedActivity
        assertEquals(VionPlayerActivity::class.java.name, play.component?.className)
        // The URL ends in .mp4 although the bundle says mkv, so here the extension comes from the
        // panel's answer; InfoScreensTest covers the mkv case when the panel does not answer.
        assertEquals("$base/movie/demo/secret/201.mp4", play.getStringExtra("url"))

        b.btnDownload.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Idling lets the fragment transaction commit before the fragment list is read.
        assertTrue(a.supportFragmentManager.fragments.any { it is DownloadersSheet })
    }

    @Test
    fun seriesListsSeasonsAndPlaysDownloadsOrCastsEpisodes() {
        // Progress is saved under the second episode's URL before launch, so its row shows it when
        // bound: 40 saved gives a progress bar value of 40.
        App.prefsX!!.setPlayedProgress("$base/series/demo/secret/3012.mp4", 40f)
        val a = launch(SeriesInfoActivity::class.java, SeriesStream().apply { name = "River"; seriesId = 301 }.toBundle())
        val b = a.binding
        // All three lists filled mean the series data and the cast have both arrived; Season 1 is
        // selected first.
        waitFor { count(b.rvEpisodes) == 2 && count(b.rv) == 2 && count(b.rvCast) == 2 }
        assertEquals("River Town", b.tvName.text.toString())
        assertEquals("Season 1", b.tvTitle.text.toString())
        assertEquals(View.GONE, b.tvEmpty.visibility)

        tap(a, b.rvEpisodes, 1)
        val play = shadowOf(a).nextStartedActivity
        assertEquals(VionPlayerActivity::class.java.name, play.component?.className)
        // The player receives the tapped episode's position in the season, 1 here, together with
        // the season title.
        assertEquals(1, play.getIntExtra(VionPlayerActivity.KEY_POSITION, -1))
        assertEquals("Season 1", play.getStringExtra(VionPlayerActivity.KEY_SEASON))

        // The first episode comes with "info": [] and shows no "null".
        val infoless = b.rvEpisodes.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf(a.getString(R.string.duration_1, ""), a.getString(R.string.release_date_1, "")),
            listOf(R.id.tv_duration, R.id.tv_release_date).map { infoless.findViewById<TextView>(it).text.toString() })
        val row = b.rvEpisodes.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(40, row.findViewById<ProgressBar>(R.id.pb_progress).progress)
        // The first download tap shows the connections note; once confirmed, taps download.
        row.findViewById<View>(R.id.btn_download).performClick()
        // The first download tap shows a note instead of downloading; only after the note is
        // confirmed does a second tap open DownloadersSheet.
        val note = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertEquals(a.getString(R.string.note_download_connections), note.contentText)
        note.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        row.findViewById<View>(R.id.btn_download).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.supportFragmentManager.fragments.any { it is DownloadersSheet })

        // With a cast session connected, an episode tap sends the stream to the receiver instead
        // of starting the local player; the title joins series name, season, episode number and
        // episode title, as in "River Town S1 E1 Arrival".
        val session = CastContext.getSharedInstance(a).sessionManager.connectForTest()
        tap(a, b.rvEpisodes, 0)
        assertEquals("$base/series/demo/secret/3011.mp4", session.remoteMediaClient.mediaInfo.contentUrl)
        assertEquals("River Town S1 E1 Arrival", session.remoteMediaClient.mediaInfo.metadata.getString(MediaMetadata.KEY_TITLE))

        // Choosing the second season reloads the episode list from that season's data, one episode
        // here, and retitles the header.
        tap(a, b.rv, 1)
        waitFor { count(b.rvEpisodes) == 1 }
        assertEquals("Season 2", b.tvTitle.text.toString())
    }

    @Test
    fun personShowsTmdbDataAndOpensImagesFullscreen() {
        val a = launch(PersonInfoActivity::class.java, Bundle().apply { putString("id", "501") })
        val b = a.binding
        // Three images mean the person data has been shown; the gender appears as a localized
        // string.
        waitFor { count(b.rvImages) == 3 }
        assertEquals("Ann Actor", b.tvName.text.toString())
        assertEquals("Lisbon, Portugal", b.tvPob.text.toString())
        assertEquals(a.getString(com.galvalio.x9xtream.R.string.female), b.tvGender.text.toString())

        tap(a, b.rvImages, 1)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(FullscreenImageActivity::class.java.name, intent.component?.className)
        // The started intent carries the whole image list and the tapped index, so the pager opens
        // with three pages on page 1.
        val full = Robolectric.buildActivity(FullscreenImageActivity::class.java, intent).setup().get()
        assertEquals(3, full.binding.viewPager.adapter!!.count)
        assertEquals(1, full.binding.viewPager.currentItem)
    }

    @Test
    fun m3uItemPlaysItsUrl() {
        val url = "$base/movie/demo/secret/202.mp4"
        val a = launch(M3UItemInfoActivity::class.java, M3UItem(itemName = "Night Chase", itemUrl = url, type = 1).toBundle())
        assertEquals("Night Chase", a.binding.tvName.text.toString())
        a.binding.btnPlay.performClick()
        val play = shadowOf(a).nextStartedActivity
        assertEquals(VionPlayerActivity::class.java.name, play.component?.className)
        assertEquals(url, play.getStringExtra(VionPlayerActivity.KEY_URL))
    }
}
