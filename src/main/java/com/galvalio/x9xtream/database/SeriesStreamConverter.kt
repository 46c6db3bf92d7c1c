package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Converts SeriesStream to and from Gson JSON text for Room; a null value is written as "null".
 */
object SeriesStreamConverter {
    @TypeConverter
    fun from(value: SeriesStream?): String = Gson().toJson(value)

    @TypeConverter
    fun fromString(string: String?): SeriesStream? = Gson().fromJson(string, SeriesStream::class.java)
}
