package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Converts EPGProgram to and from Gson JSON text for Room; a null value is written as "null".
 */
object EPGProgramConverter {
    @TypeConverter
    fun from(value: EPGProgram?): String = Gson().toJson(value)

    @TypeConverter
    fun fromString(string: String?): EPGProgram? = Gson().fromJson(string, EPGProgram::class.java)
}
