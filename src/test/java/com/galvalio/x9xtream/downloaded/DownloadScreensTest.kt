package com.galvalio.x9xtream.downloaded

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.business.downloader.DownloadManagerImpl
import com.galvalio.x9xtream.vionPlayer.VionPlayerActivity
import com.google.android.gms.cast.framework.CastContext
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DownloadScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = DownloadManagerImpl.getInstance(app, null)
    private val payload = ByteArray(50_000) { (it % 199).toByte() }
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        manager.findAll()!!.forEach { manager.remove(it) }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, payload.size.toLong())
            exchange.responseBody.use { it.write(payload) }
        }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        CastContext.resetForTest()
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    /** Robolectric hands bindService the binder of a service it built. */
    private fun bindServiceForTest() {
        val service = Robolectric.buildService(DownloadQueueService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DownloadQueueService::class.java), service.onBind(Intent())
        )
    }

    @Test
    fun downloader1QueuesListsAndPlaysOrCastsTheFile() {
        val url = "http://127.0.0.1:${server.address.port}/film.mp4"
        bindServiceForTest()
        val intent = Intent(app, DownloadedActivity::class.java).putExtra("url", url).putExtra("name", "My Film")
        val a = Robolectric.buildActivity(DownloadedActivity::class.java, intent).setup().get()
        waitFor { manager.findAll()!!.any { it.url == url && it.status == 5 } }
        a.refresh()
        val rv = a.binding.recyclerView
        waitFor {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1000, 2000)
            (rv.findViewHolderForAdapterPosition(0) as? VhSaved)?.binding?.tvStatus?.text?.toString() == "Completed"
        }
        assertEquals(1, a.adapter.itemCount)
        assertEquals(View.GONE, a.binding.conEmpty.visibility)
        val row = rv.findViewHolderForAdapterPosition(0) as VhSaved
        assertEquals("My_Film.mp4", row.binding.tvName.text.toString())

        // No cast session: a tap on the row plays the file here (the notification permission request goes first)
        while (shadowOf(a).nextStartedActivity != null) Unit
        row.binding.root.performClick()
        val local = shadowOf(a).nextStartedActivity
        assertEquals(VionPlayerActivity::class.java.name, local.component?.className)

        // A session connected: the file is served by WebServer and that URL is cast
        val session = CastContext.getSharedInstance(app).sessionManager.connectForTest()
        row.binding.root.performClick()
        val cast = session.remoteMediaClient!!.mediaInfo!!.contentId
        assertTrue(cast, cast.endsWith("/My_Film.mp4"))
        assertArrayEquals(payload, URL(cast.replace(Regex("//[^/]*:"), "//127.0.0.1:")).readBytes())
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test
    fun downloader1WithNothingShowsTheEmptyMessage() {
        bindServiceForTest()
        val a = Robolectric.buildActivity(DownloadedActivity::class.java).setup().get()
        waitFor { a.binding.conEmpty.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.explain_empty_downloader_1), a.binding.tvEmptyExplain.text.toString())
    }

    @Test
    fun downloader2ListsAndroidsDownloadsAndDeletesThem() {
        val a = Robolectric.buildActivity(DownloadedV2Activity::class.java).setup().get()
        waitFor { a.binding.conEmpty.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.explain_empty_downloader_2), a.binding.tvEmptyExplain.text.toString())

        val id = DownloadManagerHelper.enqueue(app, "http://127.0.0.1:${server.address.port}/films/film.mp4", "My Film")
        assertTrue(id >= 0)
        a.refresh()
        waitFor { a.filesList.size == 1 && a.binding.conEmpty.visibility == View.GONE }
        assertEquals("My Film.mp4", a.filesList[0].title)

        DownloadManagerHelper.deleteDownload(a, id, a.filesList[0].path)
        a.refresh()
        waitFor { a.filesList.isEmpty() && a.binding.conEmpty.visibility == View.VISIBLE }
    }
}
