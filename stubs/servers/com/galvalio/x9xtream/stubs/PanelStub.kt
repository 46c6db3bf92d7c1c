// Stand-in for an IPTV panel speaking the Xtream Codes API: player_api.php (account, categories,
// streams, VOD and series info), get.php (M3U), xmltv.php (guide) and the stream paths, built from
// the small catalogue below for the accounts below.
package com.galvalio.x9xtream.stubs

import com.galvalio.x9xtream.stubs.StubServers.Companion.json
import com.galvalio.x9xtream.stubs.StubServers.Companion.query
import com.galvalio.x9xtream.stubs.StubServers.Companion.send
import com.galvalio.x9xtream.stubs.StubServers.Companion.sendRanged
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Serves a fixed catalogue of six live channels, four movies and three series to the entries in
 * accounts. handle routes each request by path and checks the username and password with
 * authorized. It then answers the JSON API through api, the playlist through m3u, the guide
 * through xmltv, pictures through image and stream files through mediaBytes. Every URL it hands
 * out, from icons and covers to playlist entries and HLS segments, is built on base, so the app's
 * follow-up requests return to these same handlers.
 */
object PanelStub {
    class Account(val password: String, val status: String, val createdAt: Long, val expDate: Long,
                  val isTrial: String, val maxConnections: String)

    val accounts = mapOf(
        "demo" to Account("secret", "Active", 1_700_000_000, 1_900_000_000, "0", "2"),
        "trial" to Account("trial", "Active", 1_710_000_000, 1_720_000_000, "1", "1")
    )

    class Cat(val id: String, val name: String)
    class Live(val id: Int, val num: Int, val name: String, val cat: String, val epg: String, val added: Long)
    class Vod(val id: Int, val name: String, val cat: String, val rating: String, val added: Long, val tmdb: String)
    class Episode(val id: Int, val season: Int, val num: Int, val title: String)
    class Show(val id: Int, val name: String, val cat: String, val genre: String, val modified: Long, val tmdb: String,
               val episodes: List<Episode>)

    val liveCats = listOf(Cat("1", "News"), Cat("2", "Sports"), Cat("3", "Kids"))
    val lives = listOf(
        Live(101, 1, "World News", "1", "worldnews.stub", 1_700_000_100),
        Live(102, 2, "City News", "1", "citynews.stub", 1_700_000_200),
        Live(103, 3, "Football One", "2", "football1.stub", 1_700_000_300),
        Live(104, 4, "Tennis Live", "2", "tennis.stub", 1_700_000_400),
        Live(105, 5, "Cartoon Time", "3", "cartoon.stub", 1_700_000_500),
        Live(106, 6, "Nature Kids", "3", "", 1_700_000_600)
    )
    val vodCats = listOf(Cat("10", "Action"), Cat("11", "Comedy"))
    val vods = listOf(
        Vod(201, "Fast Roads", "10", "7.1", 1_700_001_000, "9001"),
        Vod(202, "Night Chase", "10", "6.4", 1_700_002_000, "9002"),
        Vod(203, "Laugh Out", "11", "5.9", 1_700_003_000, "9003"),
        Vod(204, "Office Days", "11", "8.0", 1_700_004_000, "")
    )
    val seriesCats = listOf(Cat("20", "Drama"), Cat("21", "Documentary"))
    val shows = listOf(
        Show(301, "River Town", "20", "Drama", 1_700_010_000, "9101", listOf(
            Episode(3011, 1, 1, "Arrival"), Episode(3012, 1, 2, "The Bridge"), Episode(3013, 2, 1, "Return"))),
        Show(302, "Deep Oceans", "21", "Documentary", 1_700_020_000, "9102", listOf(
            Episode(3021, 1, 1, "Reefs"), Episode(3022, 1, 2, "Trenches"))),
        Show(303, "Coming Soon", "20", "Drama", 1_700_030_000, "", emptyList())
    )

    fun handle(exchange: HttpExchange, base: String, path: String): Boolean {
        val q = query(exchange)
        when (path) {
            "/player_api.php" -> {
                val user = authorized(q["username"], q["password"]) ?: return json(exchange, mapOf("user_info" to mapOf("auth" to 0)))
                return api(exchange, base, q["username"]!!, user, q)
            }
            "/get.php" -> {
                authorized(q["username"], q["password"]) ?: return forbidden(exchange)
                send(exchange, 200, m3u(base, q["username"]!!, q["password"]!!, q["output"] ?: "ts"), "audio/x-mpegurl")
                return true
            }
            "/xmltv.php" -> {
                authorized(q["username"], q["password"]) ?: return forbidden(exchange)
                send(exchange, 200, xmltv(), "application/xml")
                return true
            }
        }
        if (path.startsWith("/img/")) return image(exchange, path)
        // Streams: /live/u/p/ID.ext, /movie/u/p/ID.ext, /series/u/p/ID.ext and the bare /u/p/ID.
        val parts = path.trim('/').split("/")
        val (kind, user, pass, file) = when (parts.size) {
            4 -> parts
            3 -> listOf("live") + parts
            else -> return false
        }
        authorized(user, pass) ?: return forbidden(exchange)
        val id = file.substringBefore(".").toIntOrNull() ?: return false
        val known = when (kind) {
            "live" -> lives.any { it.id == id }
            "movie" -> vods.any { it.id == id }
            "series" -> shows.any { s -> s.episodes.any { it.id == id } }
            else -> false
        }
        if (!known) return false
        if (file.endsWith(".m3u8")) {
            // A real live HLS playlist is refreshed with new segments over time. This one is
            // fixed: a single 10-second entry that points back at the same stream's .ts path.
            send(exchange, 200, "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n$base/$kind/$user/$pass/$id.ts\n", "application/x-mpegurl")
            return true
        }
        // A real panel sends an actual transport stream here. This sends a repeating byte pattern
        // under the video/mp2t type: 32 KiB for a live channel and 256 KiB for a movie or episode,
        // served through sendRanged.
        return sendRanged(exchange, mediaBytes(id, if (kind == "live") 32 * 1024 else 256 * 1024), "video/mp2t")
    }

    /** A small solid image whose colour follows its name, for posters, icons and backdrops. */
    private fun image(exchange: HttpExchange, path: String): Boolean {
        val image = BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(path.hashCode() or 0x404040); fillRect(0, 0, 60, 90) }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        StubServers.sendBytes(exchange, 200, out.toByteArray(), "image/png")
        return true
    }

    private fun authorized(user: String?, pass: String?): Account? = accounts[user]?.takeIf { it.password == pass }

    private fun forbidden(exchange: HttpExchange): Boolean {
        send(exchange, 401, "wrong username or password")
        return true
    }

    /** Deterministic bytes standing for a stream's file. */
    fun mediaBytes(id: Int, size: Int) = ByteArray(size) { ((it * 31 + id) % 251).toByte() }

    private fun api(exchange: HttpExchange, base: String, username: String, user: Account, q: Map<String, String>): Boolean {
        val host = base.removePrefix("http://")
        return when (q["action"]) {
            null -> json(exchange, mapOf(
                "user_info" to mapOf("username" to username, "auth" to 1, "status" to user.status,
                    "exp_date" to user.expDate.toString(), "created_at" to user.createdAt.toString(),
                    "is_trial" to user.isTrial, "max_connections" to user.maxConnections, "active_cons" to "0"),
                "server_info" to mapOf("url" to host.substringBefore(":"), "port" to host.substringAfter(":"))))
            "get_live_categories" -> json(exchange, liveCats.map { cat(it) })
            "get_vod_categories" -> json(exchange, vodCats.map { cat(it) })
            "get_series_categories" -> json(exchange, seriesCats.map { cat(it) })
            "get_live_streams" -> json(exchange, lives.filter { q["category_id"] == null || it.cat == q["category_id"] }.map {
                mapOf("num" to it.num, "name" to it.name, "stream_type" to "live", "stream_id" to it.id,
                    "stream_icon" to "$base/img/live${it.id}.png", "epg_channel_id" to it.epg.ifEmpty { null },
                    "added" to it.added.toString(), "category_id" to it.cat)
            })
            "get_vod_streams" -> json(exchange, vods.filter { q["category_id"] == null || it.cat == q["category_id"] }.mapIndexed { i, it ->
                mapOf("num" to i + 1, "name" to it.name, "stream_type" to "movie", "stream_id" to it.id,
                    "stream_icon" to "$base/img/movie${it.id}.png", "rating" to it.rating,
                    "added" to it.added.toString(), "category_id" to it.cat, "container_extension" to "mp4")
            })
            "get_series" -> json(exchange, shows.filter { q["category_id"] == null || it.cat == q["category_id"] }.mapIndexed { i, it ->
                mapOf("num" to i + 1, "name" to it.name, "series_id" to it.id, "cover" to "$base/img/series${it.id}.png",
                    "plot" to "${it.name}: a ${it.genre.lowercase()} series.", "genre" to it.genre, "rating" to "7",
                    "last_modified" to it.modified.toString(), "category_id" to it.cat)
            })
            "get_vod_info" -> {
                val vod = vods.find { it.id.toString() == q["vod_id"] } ?: return json(exchange, emptyList<Any>())
                json(exchange, mapOf(
                    "info" to mapOf("name" to vod.name, "plot" to "${vod.name}: the story of a stand-in movie.",
                        "genre" to vodCats.first { it.id == vod.cat }.name, "rating" to vod.rating,
                        "releasedate" to "2020-05-0${vod.id % 9}", "duration" to "01:30:00", "director" to "Stand In",
                        "cast" to "Ann Actor, Bob Player", "tmdb_id" to vod.tmdb,
                        "movie_image" to "$base/img/movie${vod.id}.png",
                        "backdrop_path" to listOf("$base/img/backdrop${vod.id}.png")),
                    "movie_data" to mapOf("stream_id" to vod.id, "name" to vod.name, "container_extension" to "mp4")))
            }
            "get_series_info" -> {
                val show = shows.find { it.id.toString() == q["series_id"] } ?: return json(exchange, emptyList<Any>())
                val seasons = show.episodes.groupBy { it.season }
                json(exchange, mapOf(
                    "seasons" to seasons.map { (n, eps) -> mapOf("season_number" to n, "name" to "Season $n",
                        "episode_count" to eps.size, "cover" to "$base/img/series${show.id}.png") },
                    "info" to mapOf("name" to show.name, "plot" to "${show.name}: a ${show.genre.lowercase()} series.",
                        "genre" to show.genre, "rating" to "7", "cover" to "$base/img/series${show.id}.png",
                        "tmdb" to show.tmdb, "backdrop_path" to listOf("$base/img/backdrop${show.id}.png")),
                    "episodes" to seasons.mapKeys { it.key.toString() }.mapValues { (_, eps) -> eps.map {
                        mapOf("id" to it.id.toString(), "episode_num" to it.num, "title" to "${show.name} S${it.season} E${it.num} ${it.title}",
                            "container_extension" to "mp4", "season" to it.season,
                            // The first episode of each show has an empty info, as panels send it.
                            "info" to if (it.num == 1 && it.season == 1) emptyList<Any>() else mapOf(
                                "movie_image" to "$base/img/ep${it.id}.png", "duration" to "00:45:00",
                                "releasedate" to "2021-01-0${it.num}", "plot" to it.title))
                    } }))
            }
            else -> json(exchange, emptyList<Any>())
        }
    }

    private fun cat(c: Cat) = mapOf("category_id" to c.id, "category_name" to c.name, "parent_id" to 0)

    /** The same catalogue as an M3U, in the form the app's M3UParser reads (group-title last). */
    fun m3u(base: String, user: String, pass: String, output: String): String = buildString {
        append("#EXTM3U\n")
        val ext = if (output == "m3u8") "m3u8" else "ts"
        fun entry(id: String, name: String, logo: String, group: String, url: String) =
            append("#EXTINF:-1 tvg-id=\"$id\" tvg-name=\"$name\" tvg-logo=\"$logo\" group-title=\"$group\",$name\n$url\n")
        lives.forEach { entry(it.epg, it.name, "$base/img/live${it.id}.png", liveCats.first { c -> c.id == it.cat }.name, "$base/live/$user/$pass/${it.id}.$ext") }
        vods.forEach { entry("", it.name, "$base/img/movie${it.id}.png", vodCats.first { c -> c.id == it.cat }.name, "$base/movie/$user/$pass/${it.id}.mp4") }
        shows.forEach { s -> s.episodes.forEach {
            entry("", "${s.name} S${it.season} E${it.num}", "$base/img/series${s.id}.png", seriesCats.first { c -> c.id == s.cat }.name, "$base/series/$user/$pass/${it.id}.mp4")
        } }
    }

    /** Half-hour programmes from an hour ago to three hours ahead for each channel with a guide id. */
    fun xmltv(now: Long = System.currentTimeMillis()): String = buildString {
        val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // A real panel's guide carries the provider's listings; this one is generated. Times are
        // rounded down to a half-hour and then moved back one hour. For example, at 10:47 UTC,
        // start is 09:30, and the eight programmes per channel run until 13:30. A channel whose
        // epg is empty, here Nature Kids, gets neither a channel entry nor programmes.
        val start = now / 1_800_000 * 1_800_000 - 3_600_000
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n")
        lives.filter { it.epg.isNotEmpty() }.forEach { append("<channel id=\"${it.epg}\"><display-name>${it.name}</display-name></channel>\n") }
        lives.filter { it.epg.isNotEmpty() }.forEach { live ->
            for (i in 0 until 8) {
                val from = start + i * 1_800_000L
                append("<programme start=\"${format.format(Date(from))}\" stop=\"${format.format(Date(from + 1_800_000))}\" channel=\"${live.epg}\">")
                append("<title>${live.name} show ${i + 1}</title><desc>Part ${i + 1} of today's ${live.name}.</desc></programme>\n")
            }
        }
        append("</tv>\n")
    }
}
