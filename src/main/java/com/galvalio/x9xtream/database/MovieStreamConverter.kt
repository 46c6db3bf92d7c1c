package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Converts MovieStream to and from Gson JSON text for Room; a null value is written as "null".
 */
object MovieStreamConverter {
    @TypeConverter
    fun from(value: MovieStream?): String = Gson().toJson(value)

    @TypeConverter
    fun fromString(string: String?): MovieStream? = Gson().fromJson(string, MovieStream::class.java)
}
