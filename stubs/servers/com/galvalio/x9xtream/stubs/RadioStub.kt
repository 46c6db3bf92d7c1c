// Stand-in for the radio directory: json/stations/search filtered by country code, without broken
// stations, ordered by name, with a short audio stream for each station.
package com.galvalio.x9xtream.stubs

import com.galvalio.x9xtream.stubs.StubServers.Companion.json
import com.galvalio.x9xtream.stubs.StubServers.Companion.query
import com.galvalio.x9xtream.stubs.StubServers.Companion.sendRanged
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import kotlin.math.sin

object RadioStub {
    class Station(val uuid: String, val name: String, val country: String, val tags: String, val ok: Boolean)

    val stations = listOf(
        Station("r1", "Rock Antenna", "US", "rock", true),
        Station("r2", "jazz corner", "US", "jazz", true),
        Station("r3", "Classic Hall", "US", "classical", true),
        Station("r4", "Dead Air", "US", "talk", false),
        Station("r5", "Radio Lisboa", "PT", "pop", true),
        Station("r6", "Fado Sempre", "PT", "fado", true)
    )

    fun handle(exchange: HttpExchange, base: String, path: String): Boolean {
        if (path.startsWith("/stream/")) {
            stations.find { it.uuid == path.removePrefix("/stream/").substringBefore(".") } ?: return false
            return sendRanged(exchange, tone(), "audio/wav")
        }
        if (path != "/json/stations/search") return false
        val q = query(exchange)
        val order = q["order"] ?: "name"
        /**
         * Only countrycode, hidebroken, order and limit are read here; any order other than name
         * leaves the table order, where the real radio directory sorts by the named field, and
         * reverse and offset are ignored.
         */
        val found = stations.filter { it.country.equals(q["countrycode"] ?: it.country, true) }
            .filter { it.ok || q["hidebroken"] != "true" }
            .let { list -> if (order == "name") list.sortedBy { it.name.lowercase() } else list }
            .let { list -> q["limit"]?.toIntOrNull()?.takeIf { it >= 0 }?.let { list.take(it) } ?: list }
        return json(exchange, found.map {
            mapOf("stationuuid" to it.uuid, "name" to it.name, "url" to "$base/radio/stream/${it.uuid}.wav",
                "url_resolved" to "$base/radio/stream/${it.uuid}.wav", "favicon" to "$base/img/radio${it.uuid}.png",
                "countrycode" to it.country, "tags" to it.tags, "lastcheckok" to if (it.ok) 1 else 0)
        })
    }

    /** One second of a 440 Hz tone as 8 kHz mono 16-bit WAV. */
    private fun tone(): ByteArray {
        val rate = 8000
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            fun le32(v: Int) = writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            writeBytes("RIFF"); le32(36 + rate * 2); writeBytes("WAVEfmt "); le32(16); le16(1); le16(1)
            le32(rate); le32(rate * 2); le16(2); le16(16); writeBytes("data"); le32(rate * 2)
            for (i in 0 until rate) le16((sin(2 * Math.PI * 440 * i / rate) * 8000).toInt())
        }
        return out.toByteArray()
    }
}
