package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Room stores SeriesStream as Gson JSON text, and a null value is written as "null".
 */
object Converter3 {
    @TypeConverter
    fun from(modelMusic: SeriesStream?): String {
        val json = Gson().toJson(modelMusic)
        return json
    }

    @TypeConverter
    fun fromString(string: String?): SeriesStream? {
        val person = Gson().fromJson(string, SeriesStream::class.java)
        return person
    }
}
