package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Room stores MovieStream as Gson JSON text, and a null value is written as "null".
 */
object Converter2 {
    @TypeConverter
    fun from(modelMusic: MovieStream?): String {
        val json = Gson().toJson(modelMusic)
        return json
    }

    @TypeConverter
    fun fromString(string: String?): MovieStream? {
        val person = Gson().fromJson(string, MovieStream::class.java)
        return person
    }
}
