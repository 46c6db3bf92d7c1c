// Stand-in for TMDB's API as the app asks it: person/{id}, person/{id}/images,
// {movie|tv}/{id}/credits and {movie|tv}/{id}/videos, answered from the small catalogue below.
package com.galvalio.x9xtream.stubs

import com.galvalio.x9xtream.stubs.StubServers.Companion.json
import com.galvalio.x9xtream.stubs.StubServers.Companion.send
import com.sun.net.httpserver.HttpExchange

object TmdbStub {
    class Person(val id: String, val name: String, val gender: String, val birthday: String, val place: String,
                 val department: String, val images: Int)

    val people = listOf(
        Person("501", "Ann Actor", "1", "1980-02-03", "Lisbon, Portugal", "Acting", 3),
        Person("502", "Bob Player", "2", "1975-11-20", "Porto, Portugal", "Acting", 1),
        Person("503", "Stand In", "2", "1960-07-07", "Faro, Portugal", "Directing", 0)
    )

    /** tmdb id -> (cast ids, crew ids, trailer keys), for movies and series alike. */
    val credits = mapOf(
        "9001" to Triple(listOf("501", "502"), listOf("503"), listOf("trailer9001")),
        "9002" to Triple(listOf("502"), listOf("503"), listOf("trailer9002", "teaser9002")),
        "9003" to Triple(listOf("501"), emptyList(), emptyList()),
        "9101" to Triple(listOf("501", "502"), listOf("503"), listOf("trailer9101")),
        "9102" to Triple(emptyList(), listOf("503"), emptyList())
    )

    fun handle(exchange: HttpExchange, path: String): Boolean {
        val parts = path.trim('/').split("/")
        if (parts.size < 2) return false
        if (parts[0] == "person") {
            val person = people.find { it.id == parts[1] } ?: return notFound(exchange)
            // Width and height go out as strings here, where TMDB sends numbers.
            if (parts.size == 3 && parts[2] == "images") return json(exchange, mapOf("id" to person.id,
                "profiles" to (1..person.images).map { mapOf("file_path" to "/p${person.id}_$it.png", "width" to "300", "height" to "450") }))
            // Gender goes out as the string "1" or "2" here, where TMDB sends an integer.
            return json(exchange, mapOf("id" to person.id, "name" to person.name, "gender" to person.gender,
                "birthday" to person.birthday, "place_of_birth" to person.place, "known_for_department" to person.department,
                "also_known_as" to listOf(person.name.uppercase()), "biography" to "${person.name} works in ${person.department.lowercase()}.",
                "profile_path" to "/p${person.id}_1.png"))
        }
        if ((parts[0] != "movie" && parts[0] != "tv") || parts.size != 3) return false
        val (cast, crew, videos) = credits[parts[1]] ?: return notFound(exchange)
        /**
         * Each cast entry's order goes out as a string here, where TMDB sends an integer.
         */
        return when (parts[2]) {
            "credits" -> json(exchange, mapOf("id" to parts[1],
                "cast" to cast.mapIndexed { i, id -> people.first { it.id == id }.let { p ->
                    mapOf("id" to p.id, "name" to p.name, "character" to "Role ${i + 1}", "profile_path" to "/p${p.id}_1.png", "order" to "$i") } },
                "crew" to crew.map { id -> people.first { it.id == id }.let { p ->
                    mapOf("id" to p.id, "name" to p.name, "job" to "Director", "department" to p.department, "profile_path" to "/p${p.id}_1.png") } }))
            "videos" -> json(exchange, mapOf("id" to parts[1], "results" to videos.map {
                mapOf("key" to it, "name" to it, "site" to "YouTube", "type" to if (it.startsWith("teaser")) "Teaser" else "Trailer") }))
            else -> false
        }
    }

    private fun notFound(exchange: HttpExchange): Boolean {
        // TMDB's own 404 body also carries success and status_code fields; this one has only the
        // message.
        send(exchange, 404, "{\"status_message\":\"The resource you requested could not be found.\"}", "application/json")
        return true
    }
}
