/*
 * Drives the two download screens end to end under Robolectric, against a local HttpServer that
 * serves one fixed payload for any path. DownloadedActivity receives a URL and a name through its
 * intent extras. DownloadedV2Activity gets its files through DownloadManagerHelper.enqueue. The
 * tests wait on the DownloadManagerImpl records and on the list rows, then tap rows, more-sheet
 * buttons or the confirm dialog. Cast checks connect a test session on the shared CastContext and
 * read back the media it was given. Each DownloadedActivity test registers the service binding
 * before it builds the screen.
 */
package com.galvalio.x9xtream.downloaded

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import cn.pedant.SweetAlert.SweetAlertDialog
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.databinding.SheetSavedMoreBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.MediaMetadata
import com.galvalio.x9xtream.business.downloader.DownloadManagerImpl
import com.galvalio.x9xtream.business.downloader.domain.DownloadInfo
import com.galvalio.x9xtream.vionPlayer.VionPlayerActivity
import com.google.android.gms.cast.framework.CastContext
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DownloadScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = DownloadManagerImpl.getInstance(app, null)
    /**
     * Byte i is i % 199, so a chunk written at the wrong offset fails the comparisons; byte 1000,
     * where a held response resumes, is 5.
     */
    private val payload = ByteArray(50_000) { (it % 199).toByte() }
    private lateinit var server: HttpServer
    /**
     * A latch of count 0 never holds a response; only the pause test swaps in a latch of 1.
     */
    private var gate = CountDownLatch(0)

    @Before
    fun setUp() {
        // Every stored record is removed first, so findAll in each test sees only the downloads
        // that test queued.
        manager.findAll()!!.forEach { manager.remove(it) }
        // Port 0 lets the system pick a free port, which the tests read back from
        // server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets status 200 and the whole payload length; the Range header is never read,
        // so a resumed request also receives the file from byte 0.
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, payload.size.toLong())
            // This is decided once per request: after the gate opens, later requests for slow.mp4
            // stream straight through.
            val held = exchange.requestURI.path == "/slow.mp4" && gate.count > 0
            exchange.responseBody.use {
                // The first answer for slow.mp4 stops halfway until the test opens the gate
                if (held) { it.write(payload, 0, 1000); it.flush(); gate.await(10, TimeUnit.SECONDS) }
                // A held response sends the remaining 49,000 bytes from offset 1000 once the gate
                // opens or the 10 s wait runs out; every other response sends all 50,000 bytes
                // from 0.
                it.write(payload, if (held) 1000 else 0, if (held) payload.size - 1000 else payload.size)
            }
        }
        server.start()
    }

    @After
    fun tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0)
        // Tests connect sessions on the shared CastContext, so it is reset before the next test.
        CastContext.resetForTest()
    }

    /**
     * Polls for up to 10 s, idling the main looper on each pass so UI work posted from background
     * threads runs, then asserts the condition once more so a timeout fails the test.
     */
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
        // create() runs onCreate before onBind is asked for the binder that bindService will
        // deliver for this component.
        val service = Robolectric.buildService(DownloadQueueService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DownloadQueueService::class.java), service.onBind(Intent())
        )
    }

    /**
     * Follows the whole path: queue from the extras, finish the download from the local server,
     * show one Completed row, play it locally, then cast it through WebServer.
     */
    @Test
    fun downloader1QueuesListsAndPlaysOrCastsTheFile() {
        val url = "http://127.0.0.1:${server.address.port}/film.mp4"
        bindServiceForTest()
        val intent = Intent(app, DownloadedActivity::class.java).putExtra("url", url).putExtra("name", "My Film")
        val a = Robolectric.buildActivity(DownloadedActivity::class.java, intent).setup().get()
        // The record is found by its URL; status 5 is the one the row then shows as Completed.
        waitFor { manager.findAll()!!.any { it.url == url && it.status == 5 } }
        // The list is reloaded after the record changed and before its row is read.
        a.refresh()
        val rv = a.binding.recyclerView
        waitFor { (rv.first() as? VhSaved)?.binding?.tvStatus?.text?.toString() == "Completed" }
        assertEquals(1, a.adapter.itemCount)
        assertEquals(View.GONE, a.binding.conEmpty.visibility)
        val row = rv.findViewHolderForAdapterPosition(0) as VhSaved
        // The saved name is the intent's name with the space turned into an underscore and .mp4
        // added, so "My Film" becomes "My_Film.mp4".
        assertEquals("My_Film.mp4", row.binding.tvName.text.toString())

        // No cast session: a tap on the row plays the file here (the notification permission request goes first)
        while (shadowOf(a).nextStartedActivity != null) Unit
        // nextStartedActivity pops queued intents, so after the drain the next one read comes from
        // this click.
        row.binding.root.performClick()
        val local = shadowOf(a).nextStartedActivity
        assertEquals(VionPlayerActivity::class.java.name, local.component?.className)

        // A session connected: the file is served by WebServer and that URL is cast
        val session = CastContext.getSharedInstance(app).sessionManager.connectForTest()
        row.binding.root.performClick()
        val cast = session.remoteMediaClient!!.mediaInfo!!.contentId
        // The cast URL points at WebServer and ends with the saved file name.
        assertTrue(cast, cast.endsWith("/My_Film.mp4"))
        assertEquals("video/mp4", session.remoteMediaClient!!.mediaInfo!!.contentType)
        assertArrayEquals(payload, URL(cast.replace(Regex("//[^/]*:"), "//127.0.0.1:")).readBytes())
        // Casting starts no local player.
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    /** Lays the list out and gives its first row. */
    private fun RecyclerView.first(): RecyclerView.ViewHolder? {
        // Without an exact measure and a layout, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(0)
    }

    /**
     * Clicks the confirm button of the most recently shown dialog, which must be a
     * SweetAlertDialog or the cast throws.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as SweetAlertDialog).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()

    /**
     * The gate holds the download at 1,000 bytes, so it can be seen in progress, paused, resumed,
     * completed and deleted.
     */
    @Test
    fun downloader1SheetPausesResumesAndDeletes() {
        gate = CountDownLatch(1)
        val url = "http://127.0.0.1:${server.address.port}/slow.mp4"
        bindServiceForTest()
        val a = Robolectric.buildActivity(DownloadedActivity::class.java,
            Intent(app, DownloadedActivity::class.java).putExtra("url", url).putExtra("name", "Slow")).setup().get()
        fun status() = manager.findAll()!!.single().status
        // Status 2 is reached while the first response is held after 1,000 bytes.
        waitFor { status() == 2 }
        // Advancing the main looper by a second lets the progress notification be posted before it
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The notification title is the saved name: "Slow" plus ".mp4".
        assertEquals("Slow.mp4", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // Reloads the list and waits until the first row shows the expected status. It then opens
        // that row's more sheet, idles so the sheet fragment is added, and taps the chosen button
        // on the newest fragment.
        fun sheet(status: String, button: (SheetSavedMoreBinding) -> View) {
            a.refresh()
            waitFor { (a.binding.recyclerView.first() as? VhSaved)?.binding?.tvStatus?.text?.toString() == status }
            (a.binding.recyclerView.first() as VhSaved).binding.btnMore.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            button((a.supportFragmentManager.fragments.last() as MoreSavedSheet).binding).performClick()
        }
        sheet("Downloading...") { it.btnPause }
        // The pause shows at once: the record reads 4 without any waiting.
        assertEquals(4, status())
        // The gate opens before the resume because a request made while the count is still 1 would
        // be held as well.
        gate.countDown()
        sheet("Paused") { it.btnResume }
        // Completion is awaited through the broadcast rather than by polling the status.
        waitFor { shadowOf(app).broadcastIntents.any { it.action == CONSTANTS.ACTION_DOWNLOAD_COMPLETED } }
        assertEquals(5, status())
        val file = File(manager.findAll()!!.single().path)
        // After the pause and resume, the file on disk must match the payload byte for byte.
        assertArrayEquals(payload, file.readBytes())
        sheet("Completed") { it.btnDelete }
        confirm()
        // Confirming the delete removes both the record and the file.
        assertTrue(manager.findAll()!!.isEmpty())
        assertFalse(file.exists())
    }

    /**
     * Without url and name extras nothing is queued, so the empty message appears.
     */
    @Test
    fun downloader1WithNothingShowsTheEmptyMessage() {
        bindServiceForTest()
        val screen = Robolectric.buildActivity(DownloadedActivity::class.java).setup()
        val a = screen.get()
        waitFor { a.binding.conEmpty.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.explain_empty_downloader_1), a.binding.tvEmptyExplain.text.toString())
        // Leaving the screen lets the service go
        screen.pause().resume().pause().stop().destroy()
        // At least one unbindService call was recorded while the screen was torn down.
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
    }

    /**
     * The second screen's route: enqueue through DownloadManagerHelper, find the file on the
     * screen's poll, cast it, then delete it from the sheet.
     */
    @Test
    fun downloader2ListsCastsAndDeletesAndroidsDownloads() {
        // Resetting first means the instance checked below is one the screen created.
        CastContext.resetForTest()
        val a = Robolectric.buildActivity(DownloadedV2Activity::class.java).setup().get()
        // The screen set up its cast button
        assertNotNull(CastContext.getSharedInstance())
        waitFor { a.binding.conEmpty.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.explain_empty_downloader_2), a.binding.tvEmptyExplain.text.toString())

        // The file is requested from the local server; the returned value must be 0 or more.
        assertTrue(DownloadManagerHelper.enqueue(app, "http://127.0.0.1:${server.address.port}/films/film.mp4", "My Film") >= 0)
        // The 3 s poll finds it
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        waitFor { a.filesList.size == 1 && a.binding.conEmpty.visibility == View.GONE }
        // Here the title keeps its space, "My Film.mp4", unlike the underscore in the first
        // screen's saved name.
        assertEquals("My Film.mp4", a.filesList[0].title)

        val row = a.binding.recyclerView.first() as VhSavedV2
        val session = CastContext.getSharedInstance()!!.sessionManager.connectForTest()
        row.binding.root.performClick()
        val cast = session.remoteMediaClient!!.mediaInfo!!
        // The cast content is an HTTP URL rather than a file path.
        assertTrue(cast.contentId, cast.contentId.startsWith("http://"))
        assertEquals("My Film.mp4", cast.metadata.getString(MediaMetadata.KEY_TITLE))

        row.binding.btnMore.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (a.supportFragmentManager.fragments.last() as MoreSavedSheetV2).binding.btnDelete.performClick()
        // Only after the confirm does the list empty and the empty message come back.
        confirm()
        waitFor { a.filesList.isEmpty() && a.binding.conEmpty.visibility == View.VISIBLE }
    }

    /**
     * Guards against a row acting on its old position. The holder bound to id 2 at position 1 must
     * still play id 2 after the list becomes [2, 3], where position 1 now holds id 3.
     */
    @Test
    fun downloader1TapAfterTheListShiftsPlaysTheTappedFile() {
        bindServiceForTest()
        val a = Robolectric.buildActivity(DownloadedActivity::class.java).setup().get()
        waitFor { a.binding.conEmpty.visibility == View.VISIBLE }
        fun file(id: Int) = DownloadInfo("$id", "http://127.0.0.1/$id.mp4", "/f$id.mp4")
        // changeList runs inside a coroutine on Main, and idling the looper lets it finish before
        // the next step.
        fun show(vararg ids: Int) = CoroutineScope(Dispatchers.Main).launch { a.adapter.changeList(ids.map(::file)) }.also { shadowOf(Looper.getMainLooper()).idle() }
        show(1, 2)
        // Lays the list out so both holders exist.
        a.binding.recyclerView.first()
        val second = a.binding.recyclerView.findViewHolderForAdapterPosition(1) as VhSaved
        var played: DownloadInfo? = null
        // Records the item that the click resolves to.
        a.adapter.onPlay = { played = it }
        show(2, 3)
        second.binding.root.performClick()
        assertEquals("2", played?.id)
    }

    /**
     * The same check for the second screen's adapter, using DownloadedFile items whose id, name
     * and path vary.
     */
    @Test
    fun downloader2TapAfterTheListShiftsOpensTheTappedFile() {
        val a = Robolectric.buildActivity(DownloadedV2Activity::class.java).setup().get()
        waitFor { a.binding.conEmpty.visibility == View.VISIBLE }
        a.sheetIsShowing = true
        val adapter = a.binding.recyclerView.adapter as SavedAdapterV2
        fun file(id: Long) = DownloadedFile(id, "f$id", "/f$id.mp4", 8, 1, 1, 0, 0f, "")
        fun show(vararg ids: Long) = CoroutineScope(Dispatchers.Main).launch { adapter.changeList(ids.map(::file)) }.also { shadowOf(Looper.getMainLooper()).idle() }
        show(1, 2)
        a.binding.recyclerView.first()
        val second = a.binding.recyclerView.findViewHolderForAdapterPosition(1) as VhSavedV2
        var opened: DownloadedFile? = null
        adapter.onClick = { opened = it }
        show(2, 3)
        second.binding.root.performClick()
        assertEquals(2L, opened?.id)
    }
}
