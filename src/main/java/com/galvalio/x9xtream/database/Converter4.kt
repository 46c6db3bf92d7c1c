package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Room stores Playlist as Gson JSON text, and a null value is written as "null".
 */
object Converter4 {
    @TypeConverter
    fun from(modelMusic: Playlist?): String {
        val json = Gson().toJson(modelMusic)
        return json
    }

    @TypeConverter
    fun fromString(string: String?): Playlist? {
        val person = Gson().fromJson(string, Playlist::class.java)
        return person
    }
}
