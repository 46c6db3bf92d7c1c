package com.galvalio.x9xtream.downloaded

import android.os.Looper
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.business.parser.M3UItem
import com.galvalio.x9xtream.chromecast.CastUtils
import com.galvalio.x9xtream.justShow
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.CastContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CastAndDownloadersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val channel = M3UItem(null, "News", "http://panel.test/live/u/p/7.m3u8", null, null, -1)

    @After
    fun tearDown() = CastContext.resetForTest()

    @Test
    fun liveChannelIsCastOnlyWithAConnectedSession() {
        CastUtils.setupCast(app) { }
        val castContext = CastContext.getSharedInstance()
        assertFalse(CastUtils.isConnected(castContext))
        assertFalse(CastUtils.isConnected(null))

        val connecting = castContext.sessionManager.startConnectingForTest()
        assertTrue(CastUtils.isConnecting(castContext))
        assertFalse(CastUtils.isConnected(castContext))
        // A session still connecting has nothing to load into
        CastUtils.watchLiveOnChromeCast(app, channel)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertNull(connecting.remoteMediaClient)

        val session = castContext.sessionManager.connectForTest()
        assertTrue(CastUtils.isConnected(castContext))
        CastUtils.watchLiveOnChromeCast(app, channel)
        val cast = session.remoteMediaClient!!.mediaInfo!!
        assertEquals(channel.itemUrl, cast.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, cast.streamType)
    }

    @Test
    fun downloadersSheetHandsTheFileToTheChosenDownloader() {
        val host = Robolectric.buildActivity(DownloadedV2Activity::class.java).setup().get()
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
        assertEquals(listOf("Show - S1 - Pilot.mkv"), DownloadHistoryManager(app).getDownloadHistory().map { it.title })
    }
}
