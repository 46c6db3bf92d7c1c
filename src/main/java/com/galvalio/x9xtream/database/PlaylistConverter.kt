package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Converts Playlist to and from Gson JSON text for Room; a null value is written as "null".
 */
object PlaylistConverter {
    @TypeConverter
    fun from(value: Playlist?): String = Gson().toJson(value)

    @TypeConverter
    fun fromString(string: String?): Playlist? = Gson().fromJson(string, Playlist::class.java)
}
