// Stand-in for the online subtitles service: search.php?language=&query= lists the subtitle files of
// the catalogue below whose language matches and whose title contains the query; files/ serves them.
package com.galvalio.x9xtream.stubs

import com.galvalio.x9xtream.stubs.StubServers.Companion.json
import com.galvalio.x9xtream.stubs.StubServers.Companion.query
import com.galvalio.x9xtream.stubs.StubServers.Companion.send
import com.sun.net.httpserver.HttpExchange

object SubtitlesStub {
    class Sub(val file: String, val title: String, val language: String, val line: String)

    val subs = listOf(
        Sub("fast_roads_en.srt", "Fast Roads (2020", "en", "Start your engines."),
        Sub("fast_roads_pt.srt", "Fast Roads (2020", "pt", "Liguem os motores."),
        Sub("night_chase_en.srt", "Night Chase", "en", "Nobody runs at night."),
        Sub("river_town_s1e1_en.srt", "River Town S01E01", "en", "Welcome to River Town.")
    )

    fun handle(exchange: HttpExchange, base: String, path: String): Boolean {
        if (path.startsWith("files/")) {
            val sub = subs.find { it.file == path.removePrefix("files/") } ?: return false
            send(exchange, 200, "1\n00:00:01,000 --> 00:00:04,000\n${sub.line}\n\n", "application/x-subrip")
            return true
        }
        if (path != "search.php") return false
        val q = query(exchange)
        val language = q["language"] ?: ""
        val text = q["query"]?.trim() ?: ""
        val found = subs.filter { it.language == language && text.isNotEmpty() && it.title.contains(text, true) }
        return json(exchange, mapOf("status" to found.isNotEmpty(), "language" to language,
            "data" to found.map { mapOf("title" to it.title, "url" to "${base}/subs/files/${it.file}") }))
    }
}
