package com.galvalio.x9xtream.database

import androidx.room.TypeConverter
import com.google.gson.Gson

/**
 * Room stores EPGProgram as Gson JSON text, and a null value is written as "null".
 */
object Converter5 {
    @TypeConverter
    fun from(modelMusic: EPGProgram?): String {
        val json = Gson().toJson(modelMusic)
        return json
    }

    @TypeConverter
    fun fromString(string: String?): EPGProgram? {
        val person = Gson().fromJson(string, EPGProgram::class.java)
        return person
    }
}
