// Stand-in for the servers the app talks to (IPTV panel, TMDB, radio directory, subtitles service,
// activation service): one loopback HTTP server, each service under its own path. Tests start it
// in-process; `main` starts it for the README's start command.
package com.galvalio.x9xtream.stubs

import com.galvalio.x9xtream.PrefsX
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServers private constructor(val server: HttpServer) {
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    /** Points the app's service settings at this server. */
    fun configure(prefs: PrefsX) {
        prefs.setString("BASE_URL", "$baseUrl/radio")
        prefs.setString("TMDB_URL", "$baseUrl/tmdb/3/")
        prefs.setString("TMDB_IMAGES_URL", "$baseUrl/img/t/")
        prefs.setString("SUBTITLES_URL", "$baseUrl/subs/")
        prefs.setString("ACTIVATION_URL", "$baseUrl/activation/")
    }

    fun stop() = server.stop(0)

    companion object {
        /** Starts the stand-ins on 127.0.0.1; port 0 takes a free one. */
        fun start(port: Int = 0): StubServers {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val stubs = StubServers(server)
            server.createContext("/") { exchange ->
                try {
                    val path = exchange.requestURI.path
                    val handled = when {
                        path.startsWith("/tmdb/3/") -> TmdbStub.handle(exchange, path.removePrefix("/tmdb/3/"))
                        path.startsWith("/radio/") -> RadioStub.handle(exchange, stubs.baseUrl, path.removePrefix("/radio"))
                        path.startsWith("/subs/") -> SubtitlesStub.handle(exchange, stubs.baseUrl, path.removePrefix("/subs/"))
                        path.startsWith("/activation/") -> ActivationStub.handle(exchange)
                        else -> PanelStub.handle(exchange, stubs.baseUrl, path)
                    }
                    if (!handled) send(exchange, 404, "not found")
                } catch (e: Throwable) {
                    send(exchange, 500, e.toString())
                } finally {
                    exchange.close()
                }
            }
            server.start()
            return stubs
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val stubs = start((args.firstOrNull() ?: System.getProperty("stubs.port"))?.toInt() ?: 8080)
            println("Stand-in servers on ${stubs.baseUrl}")
        }

        fun query(exchange: HttpExchange): Map<String, String> =
            (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }

        fun send(exchange: HttpExchange, code: Int, body: String, type: String = "text/plain; charset=utf-8") =
            sendBytes(exchange, code, body.toByteArray(), type)

        fun json(exchange: HttpExchange, value: Any?): Boolean {
            send(exchange, 200, Gson().toJson(value), "application/json")
            return true
        }

        fun sendBytes(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
        }

        /** Serves bytes honouring a single "bytes=from-[to]" Range header. */
        fun sendRanged(exchange: HttpExchange, bytes: ByteArray, type: String): Boolean {
            exchange.responseHeaders.add("Accept-Ranges", "bytes")
            // The pattern needs a start offset, so a suffix range such as bytes=-500 falls through
            // to the whole body with status 200, where an HTTP server that honours ranges would
            // answer 206 with the last 500 bytes.
            val range = Regex("bytes=(\\d+)-(\\d*)").find(exchange.requestHeaders.getFirst("Range") ?: "")
            if (range == null) {
                if (exchange.requestMethod == "HEAD") {
                    exchange.responseHeaders.add("Content-Length", bytes.size.toString())
                    exchange.sendResponseHeaders(200, -1)
                } else sendBytes(exchange, 200, bytes, type)
                return true
            }
            val from = range.groupValues[1].toInt()
            val to = range.groupValues[2].toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
            if (from >= bytes.size) {
                exchange.responseHeaders.add("Content-Range", "bytes */${bytes.size}")
                exchange.sendResponseHeaders(416, -1)
                return true
            }
            exchange.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
            sendBytes(exchange, 206, bytes.copyOfRange(from, to + 1), type)
            return true
        }
    }
}
