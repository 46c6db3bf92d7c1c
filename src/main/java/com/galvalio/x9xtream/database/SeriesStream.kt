/*
 * A Room row for one series that Gson also reads from the panel's JSON, with the user's marks
 * stored beside the panel's fields; unlike movies, it has a cover and plot but no container
 * extension.
 */
package com.galvalio.x9xtream.database

import android.os.Bundle
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * A series, as the panel's get_series lists it or as an M3U entry gives it.
 */
@Entity(tableName = "series_streams")
class SeriesStream {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    @SerializedName("num")
    var num: Int? = null
    @SerializedName("name")
    var name: String? = null
    /**
     * The series id, not streamId; get_series_info and episode play URLs key on it.
     */
    @SerializedName("series_id")
    var seriesId: Int = 0
    @SerializedName("cover")
    var cover: String? = null
    @SerializedName("plot")
    var plot: String? = null
    @SerializedName("genre")
    var genre: String? = null
    @SerializedName("rating")
    var rating: String? = null
    @SerializedName("category_id")
    var categoryId: String? = null
    /**
     * Read from the panel's last_modified and stored under the same column name.
     */
    @SerializedName("last_modified")
    @ColumnInfo(name = "last_modified")
    var lastModified: Long = 0
    /** Series carry no "added" date; the refresh sets it from last_modified. */
    var added: Long = 0
    var itemUrl: String? = null
    /**
     * favorite and watched drive getModifiedSeries and the Favorites and Continue watching pseudo
     * categories.
     */
    var favorite: Boolean = false
    var watched: Int = 0

    /**
     * Round-trips the object as JSON under "data"; fromBundle gives null when the bundle or key is
     * missing.
     */
    fun toBundle(): Bundle = Bundle().also { it.putString("data", Gson().toJson(this)) }

    companion object {
        fun fromBundle(bundle: Bundle?): SeriesStream? =
            bundle?.getString("data")?.let { Gson().fromJson(it, SeriesStream::class.java) }
    }
}
