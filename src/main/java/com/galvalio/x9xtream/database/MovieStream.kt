/*
 * A Room row for one movie that Gson also reads from the panel's JSON, holding the user's favorite
 * and watched marks beside the panel's fields.
 */
package com.galvalio.x9xtream.database

import android.os.Bundle
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * A movie, as the panel's get_vod_streams lists it or as an M3U entry gives it.
 */
@Entity(tableName = "movie_streams")
class MovieStream {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    @SerializedName("num")
    var num: Int? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("stream_id")
    var streamId: Int = 0
    @SerializedName("stream_icon")
    var streamIcon: String? = null
    @SerializedName("rating")
    var rating: String? = null
    @SerializedName("added")
    var added: Long = 0
    @SerializedName("category_id")
    var categoryId: String? = null
    @SerializedName("container_extension")
    var containerExtension: String? = null
    /**
     * Has no SerializedName, so Gson reads it under its own field name.
     */
    var itemUrl: String? = null
    var favorite: Boolean = false
    /**
     * Together with favorite, it makes getModifiedMovies pick the row when favorite is set or
     * watched > 0.
     */
    var watched: Int = 0
    @ColumnInfo(name = "last_modified")
    var lastModified: Long = 0

    /**
     * Packs the whole object as JSON under "data"; fromBundle gives null when the bundle or that
     * key is missing.
     */
    fun toBundle(): Bundle = Bundle().also { it.putString("data", Gson().toJson(this)) }

    companion object {
        fun fromBundle(bundle: Bundle?): MovieStream? =
            bundle?.getString("data")?.let { Gson().fromJson(it, MovieStream::class.java) }
    }
}
