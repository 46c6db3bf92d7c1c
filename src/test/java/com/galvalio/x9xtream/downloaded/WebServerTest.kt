/*
 * Checks WebServer over real HTTP on loopback. A file under filesDir is served whole with 200, a
 * byte range gets 206 with a matching Content-Range, a range starting at the file size gets 416,
 * and a deleted file gets 404. Each case builds a fresh instance through serve, which sets the
 * address and the path before serverUrl is read.
 */
package com.galvalio.x9xtream.downloaded

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.galvalio.x9xtream.chromecast.WebServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebServerTest {
    private val context = RuntimeEnvironment.getApplication() as Context
    /**
     * 200,000 bytes of the pattern i * 7 % 253, so a range copied from the wrong offset differs.
     */
    private val payload = ByteArray(200_000) { (it * 7 % 253).toByte() }

    private fun open(url: String, range: String? = null) =
        (URL(url).openConnection() as HttpURLConnection).apply { range?.let { setRequestProperty("Range", it) } }

    private fun serve(file: File) = WebServer.newInstance().apply {
        serverIpAddress = "127.0.0.1"
        path = file.path
    }

    @Test
    fun servesTheFileAndItsRanges() {
        val file = File(context.filesDir, "my movie.mp4").apply { writeBytes(payload) }
        val server = serve(file)
        // The space in the file name is percent-encoded: "my movie.mp4" ends the URL as
        // "/my%20movie.mp4".
        assertTrue(server.serverUrl, server.serverUrl.endsWith("/my%20movie.mp4"))

        val whole = open(server.serverUrl)
        assertEquals(200, whole.responseCode)
        assertArrayEquals(payload, whole.inputStream.readBytes())

        // The range is inclusive: 1000-1999 is 1,000 bytes, the same as copyOfRange(1000, 2000).
        val part = open(server.serverUrl, "bytes=1000-1999")
        assertEquals(206, part.responseCode)
        assertEquals("bytes 1000-1999/${payload.size}", part.getHeaderField("Content-Range"))
        assertArrayEquals(payload.copyOfRange(1000, 2000), part.inputStream.readBytes())
    }

    @Test
    fun missingFileAndRangeBeyondTheEndAreRefused() {
        val file = File(context.filesDir, "short.mp4").apply { writeBytes(payload) }
        // The first byte asked for is 200,000, one past the last index, 199,999.
        assertEquals(416, open(serve(file).serverUrl, "bytes=${payload.size}-").responseCode)
        file.delete()
        // A new instance for the deleted path answers 404.
        assertEquals(404, open(serve(file).serverUrl).responseCode)
    }
}
