/*
 * Robolectric tests for two hand-offs: tapping a live channel row while a cast session exists, and
 * the downloaders sheet. The cast test runs a local HTTP server that answers the live path with a
 * 302 and turns on chromeCastRedirectURL. It checks that a tap while the session is still
 * connecting only shows the please-wait toast. After connecting, the cast media must be the
 * redirect's target, marked live and titled with the channel name. The sheet test checks that the
 * first downloader opens DownloadedActivity with url and name extras, and that the second opens
 * DownloadedV2Activity and records the download in the history.
 */
package com.galvalio.x9xtream.downloaded

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.home.adapters.TvsAdapter
import com.galvalio.x9xtream.justShow
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CastAndDownloadersTest {
    private val app = RuntimeEnvironment.getApplication()
    @After
    fun tearDown() = CastContext.resetForTest()

    @Test
    fun tappedChannelWaitsWhileConnectingThenCastsTheRedirectTarget() {
        // Port 0 lets the system pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every request under /live/ is redirected to /hls/7.m3u8 with no body, since length -1
        // sends none.
        server.createContext("/live/") { it.responseHeaders.add("Location", "/hls/7.m3u8"); it.sendResponseHeaders(302, -1); it.close() }
        server.start()
        App.prefsX!!.chromeCastRedirectURL = true
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = TvsAdapter().apply {
            prefsX = App.prefsX!!
            playlist = Playlist(1, "p", "u", "pw", "http://127.0.0.1:${server.address.port}", "", 1, true)
            list.add(LiveTvStream().apply { streamId = 7; name = "News" })
        }
        val row = adapter.createViewHolder(FrameLayout(host), 0).also { adapter.bindViewHolder(it, 0) }.itemView
        val sessions = CastContext.getSharedInstance(app).sessionManager
        sessions.startConnectingForTest()
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast())
        // While the session is still connecting, no local player may start either.
        assertNull(shadowOf(host).nextStartedActivity)

        val client = sessions.connectForTest().remoteMediaClient!!
        row.performClick()
        // The cast load completes asynchronously, so the test polls for up to 10 s and idles the
        // main looper between checks so posted results can land.
        val end = System.currentTimeMillis() + 10_000
        while (client.mediaInfo == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        server.stop(0)
        assertEquals("http://127.0.0.1:${server.address.port}/hls/7.m3u8", client.mediaInfo!!.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, client.mediaInfo!!.streamType)
        assertEquals("News", client.mediaInfo!!.metadata.getString(MediaMetadata.KEY_TITLE))
    }

    @Test
    fun downloadersSheetHandsTheFileToTheChosenDownloader() {
        val host = Robolectric.buildActivity(DownloadedV2Activity::class.java).setup().get()
        // Drains the activities started while the host set itself up, so the later reads see only
        // what the sheets start.
        while (shadowOf(host).nextStartedActivity != null) Unit

        val first = DownloadersSheet("http://panel.test/series/u/p/9.mkv", "Show - S1 - Pilot")
        first.justShow(host)
        shadowOf(Looper.getMainLooper()).idle()
        first.binding.btnDownloader1.performClick()
        val one = shadowOf(host).nextStartedActivity
        assertEquals(DownloadedActivity::class.java.name, one.component?.className)
        assertEquals("http://panel.test/series/u/p/9.mkv", one.getStringExtra("url"))
        assertEquals("Show - S1 - Pilot", one.getStringExtra("name"))

        val second = DownloadersSheet("http://panel.test/series/u/p/9.mkv", "Show - S1 - Pilot")
        second.justShow(host)
        shadowOf(Looper.getMainLooper()).idle()
        second.binding.btnDownloader2.performClick()
        val two = shadowOf(host).nextStartedActivity
        assertEquals(DownloadedV2Activity::class.java.name, two.component?.className)
        assertTrue(two.getBooleanExtra("startedNewDownload", false))
        // The stored title is the given name plus the extension from the URL, .mkv here.
        assertEquals(listOf("Show - S1 - Pilot.mkv"), DownloadHistoryManager(app).getDownloadHistory().map { it.title })
    }
}
