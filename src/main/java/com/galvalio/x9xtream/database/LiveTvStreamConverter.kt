package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Converts LiveTvStream to and from Gson JSON text for Room; a null value is written as "null".
 */
object LiveTvStreamConverter {
    @TypeConverter
    fun from(value: LiveTvStream?): String = Gson().toJson(value)

    @TypeConverter
    fun fromString(string: String?): LiveTvStream? = Gson().fromJson(string, LiveTvStream::class.java)
}
