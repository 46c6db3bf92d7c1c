package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Room stores LiveTvStream as Gson JSON text, and a null value is written as "null".
 */
object Converter1 {
    @TypeConverter
    fun from(modelMusic: LiveTvStream?): String {
        val json = Gson().toJson(modelMusic)
        return json
    }

    @TypeConverter
    fun fromString(string: String?): LiveTvStream? {
        val person = Gson().fromJson(string, LiveTvStream::class.java)
        return person
    }
}
