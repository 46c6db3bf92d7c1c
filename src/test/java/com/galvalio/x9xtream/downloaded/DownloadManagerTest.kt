/*
 * Robolectric tests for the resume logic of DownloadManagerImpl and for DownloadQueueService. A
 * local HTTP server serves a fixed 300 000-byte payload and records each Range header. When
 * honourRanges is set, it answers a range with 206 and Content-Range. It cuts its first answer at
 * half, so a first download ends in status 6 and a resume must take it to status 5. The tests
 * check that a resume asks for the second half and that a server ignoring ranges gets the whole
 * file written again. They also check that the service queues one download per URL under a
 * cleaned-up name and refuses a name that climbs out of its folder.
 */
package com.galvalio.x9xtream.downloaded

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.galvalio.x9xtream.business.downloader.DownloadManagerImpl
import com.galvalio.x9xtream.business.downloader.domain.DownloadInfo
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val context = RuntimeEnvironment.getApplication() as Context
    private val manager = DownloadManagerImpl.getInstance(context, null)
    /**
     * Each byte is i*31 mod 251 (byte 10 is 59), so any misplaced or repeated chunk changes the
     * file and fails assertArrayEquals.
     */
    private val payload = ByteArray(300_000) { (it * 31 % 251).toByte() }
    /**
     * Shared with the server's handler thread, hence the synchronized add.
     */
    private val ranges = mutableListOf<String?>()
    private var honourRanges = true
    private var cutFirst = true
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val range = exchange.requestHeaders.getFirst("Range")
            synchronized(ranges) { ranges.add(range) }
            // Example: "bytes=150000-" gives a start of 150000. Without a Range header, or with
            // ranges off, the start is 0 and a full 200 follows.
            val start = if (honourRanges && range != null) range.removePrefix("bytes=").substringBefore('-').toInt() else 0
            exchange.responseHeaders.add("Accept-Ranges", if (honourRanges) "bytes" else "none")
            if (start > 0) exchange.responseHeaders.add("Content-Range", "bytes $start-${payload.size - 1}/${payload.size}")
            // The declared length is always the full remainder, even when the body is cut, so the
            // client sees a short body.
            exchange.sendResponseHeaders(if (start > 0) 206 else 200, (payload.size - start).toLong())
            // The first answer breaks off halfway: closing short throws, and the server drops the connection
            val cut = cutFirst.also { cutFirst = false }
            // Half of 300 000 is 150 000 bytes, the progress the first test expects at status 6.
            exchange.responseBody.write(payload, start, if (cut) (payload.size - start) / 2 else payload.size - start)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

    /**
     * Downloads run outside the test thread, so this polls every 20 ms for up to 10 s. On timeout,
     * the error lists every record's URL and status.
     */
    private fun await(url: String, status: Int): DownloadInfo {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Matches on the test's own URL as well as the status, so records from other tests in
            // findAll are not picked up.
            manager.findAll()?.find { it.url == url && it.status == status }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$url never reached status $status: ${manager.findAll()?.map { it.url + " " + it.status }}")
    }

    @Test
    fun brokenDownloadResumesWithRange() {
        val file = File(context.filesDir, "honoured.mp4")
        val info = DownloadInfo.Builder().setUrl(url("honoured.mp4")).setPath(file.path).build()
        manager.download(info)
        assertEquals(payload.size / 2L, await(info.url, 6).progress)

        manager.resume(info)
        val done = await(info.url, 5)
        // The resume asks from the first missing byte, 150000, to the end.
        assertEquals("bytes=${payload.size / 2}-", ranges.last())
        assertEquals(payload.size.toLong(), done.size)
        assertTrue(done.isSupportRanges)
        assertArrayEquals(payload, file.readBytes())
    }

    @Test
    fun serverIgnoringRangeRestartsFromZero() {
        honourRanges = false
        val file = File(context.filesDir, "ignored.mp4")
        val info = DownloadInfo.Builder().setUrl(url("ignored.mp4")).setPath(file.path).build()
        manager.download(info)
        await(info.url, 6)

        manager.resume(info)
        val done = await(info.url, 5)
        // The range was asked for, the whole file came back and replaced the half written
        assertEquals("bytes=${payload.size / 2}-", ranges.last())
        assertFalse(done.isSupportRanges)
        assertArrayEquals(payload, file.readBytes())
    }

    @Test
    fun serviceQueuesAUrlOnceWithASafeName() {
        // An uncut first answer lets a single request finish the download.
        cutFirst = false
        val service = Robolectric.buildService(DownloadQueueService::class.java).create().get()
        service.addDownload(url("episode.mkv"), "Show S1 E1")
        service.addDownload(url("episode.mkv"), "Show S1 E1 again")

        val done = await(url("episode.mkv"), 5)
        // The second addDownload of the same URL adds neither a record nor a request: there is one
        // record and one Range entry.
        assertEquals(1, manager.findAll()!!.count { it.url == url("episode.mkv") })
        // The space in "Show S1 E1" becomes an underscore, and the extension comes from the URL:
        // Show_S1_E1.mkv.
        assertEquals("Show_S1_E1.mkv", File(done.path).name)
        assertArrayEquals(payload, File(done.path).readBytes())
        assertEquals(1, ranges.size)
    }

    @Test
    fun serviceRefusesANameEscapingTheFolder() {
        val service = Robolectric.buildService(DownloadQueueService::class.java).create().get()
        service.addDownload(url("evil.mp4"), "../../evil")

        // Nothing can be awaited here, so a short wait gives a wrongly queued download time to
        // show up.
        Thread.sleep(200)
        assertTrue(manager.findAll()!!.none { it.url == url("evil.mp4") })
        // No request reached the server at all.
        assertTrue(ranges.isEmpty())
    }
}
