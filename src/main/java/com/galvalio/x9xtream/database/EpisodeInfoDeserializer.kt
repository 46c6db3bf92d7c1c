package com.galvalio.x9xtream.database

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads an episode's info whatever its shape: a non-object ([] from some panels) or an empty
 * object gives an EpisodeInfo of empty texts, and a field that is missing or not a plain value
 * (a list, an object) is read as empty (the image as null) rather than failing the whole series.
 */
class EpisodeInfoDeserializer : JsonDeserializer<EpisodeInfo> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): EpisodeInfo {
        val o = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return EpisodeInfo()
        fun s(key: String) = o.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        return EpisodeInfo(s("movie_image"), s("duration") ?: "", s("releasedate") ?: "", s("plot") ?: "", s("rating") ?: "")
    }
}
