package com.galvalio.x9xtream.database

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Gives EpisodeInfo a stream adapter that reads through EpisodeInfoDeserializer, so any Gson
 * built with this factory accepts [] for an episode's info; writing is Gson's own.
 */
class EpisodeInfoAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (type.rawType != EpisodeInfo::class.java) return null
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) = delegate.write(out, value)

            @Suppress("UNCHECKED_CAST")
            override fun read(reader: JsonReader): T =
                EpisodeInfoDeserializer().deserialize(JsonParser.parseReader(reader), type.type, null) as T
        }
    }
}
