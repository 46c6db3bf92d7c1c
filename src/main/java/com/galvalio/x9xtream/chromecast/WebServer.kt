package com.galvalio.x9xtream.chromecast

import com.galvalio.x9xtream.MyUtils
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.ServerSocket
import java.net.Socket
import java.net.URLConnection
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Serves the file at path over HTTP, so a cast device on the same network can fetch it at
 * serverUrl. It listens on a free port of every interface from its own thread; any request path
 * gets the file, and a Range request gets that part of it (206). Only one server runs at a time:
 * newInstance() stops the previous one.
 */
class WebServer private constructor() {
    var serverIpAddress = ""
    var path = ""
    private val socket = ServerSocket(0)

    val serverUrl: String
        get() = "http://$serverIpAddress:${socket.localPort}/" +
                URLEncoder.encode(File(path).name, "UTF-8").replace("+", "%20")

    init {
        thread(isDaemon = true, name = "WebServer") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { client.use { serve(it) } }
            }
        }
    }

    private fun serve(client: Socket) {
        try {
            val reader = client.getInputStream().bufferedReader()
            val request = reader.readLine() ?: return
            var range: MatchResult? = null
            while (true) {
                val line = reader.readLine()
                if (line.isNullOrEmpty()) break
                if (line.startsWith("Range:", true)) range = Regex("bytes=(\\d*)-(\\d*)").find(line)
            }
            val out = client.getOutputStream().buffered()
            val file = File(path)
            val length = file.length()
            var start = 0L
            var end = length - 1
            if (range != null) {
                val (from, to) = range.destructured
                // "bytes=-n" asks for the last n bytes
                if (from.isEmpty()) start = maxOf(0, length - (to.toLongOrNull() ?: 0))
                else {
                    start = from.toLong()
                    if (to.isNotEmpty()) end = minOf(to.toLong(), end)
                }
            }
            val head = StringBuilder()
            when {
                !file.isFile -> head.append("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n")
                start > end -> head.append("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */$length\r\nContent-Length: 0\r\n")
                else -> {
                    head.append(if (range != null) "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes $start-$end/$length\r\n" else "HTTP/1.1 200 OK\r\n")
                    head.append("Content-Type: ${URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"}\r\n")
                    head.append("Content-Length: ${end - start + 1}\r\n")
                }
            }
            // Cast receivers fetch media from a page of another origin
            head.append("Accept-Ranges: bytes\r\nAccess-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n")
            out.write(head.toString().toByteArray())
            if (file.isFile && start <= end && !request.startsWith("HEAD")) {
                RandomAccessFile(file, "r").use { raf ->
                    raf.seek(start)
                    val buffer = ByteArray(64 * 1024)
                    var left = end - start + 1
                    while (left > 0) {
                        val n = raf.read(buffer, 0, minOf(left, buffer.size.toLong()).toInt())
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        left -= n
                    }
                }
            }
            out.flush()
        } catch (e: IOException) {
            // The receiver closed the connection, as players do when seeking
            MyUtils.log("WebServer ${e.message}")
        }
    }

    companion object {
        private var current: WebServer? = null

        fun newInstance(): WebServer = synchronized(this) {
            current?.socket?.close()
            WebServer().also { current = it }
        }
    }
}
