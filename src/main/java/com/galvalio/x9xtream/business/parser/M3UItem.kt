/*
 * Holds one playlist entry's name, URL, icon, group and a type code, and converts it between
 * forms: JSON inside a Bundle for passing between screens, Cast MediaInfo for live or buffered
 * playback, and the stored stream entities. The companion's from overloads build items from stored
 * streams, setting type 1 for movies and 2 for series and leaving -1 for live TV. toMovie,
 * toSeries and toTv go the other way with a zero id. toCategory turns a group title into a
 * Category.
 */
package com.galvalio.x9xtream.business.parser

import android.net.Uri
import android.os.Bundle

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.google.gson.Gson
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.SeriesStream

class M3UItem(
    var itemDuration: String? = null,
    var itemName: String? = null,
    var itemUrl: String? = null,
    var itemIcon: String? = null,
    var itemGroupTitle: String? = null,
    var type: Int = -1
) {


    /**
     * Every field, type included, is stored as JSON under the key "data", which fromBundle reads
     * back.
     */
    fun toBundle(): Bundle {
        val json = Gson().toJson(this)
        return Bundle().also { it.putString("data", json) }
    }

    fun toLiveMediaInfo(): MediaInfo {
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW)


        movieMetadata.putString(MediaMetadata.KEY_TITLE, itemName ?: "")
        // A null icon still adds an image, built from an empty Uri.
        movieMetadata.addImage(WebImage(Uri.parse(itemIcon ?: "")))

        // The URL serves as both content id and content URL; the stream is marked live with
        // duration -1 and the HLS content type.
        return MediaInfo.Builder(itemUrl ?: "")
            .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
            .setStreamDuration(-1L)
            .setContentUrl(itemUrl ?: "")
            .setContentType("application/x-mpegurl")
            .setMetadata(movieMetadata)
            .build()
    }

    fun toMediaInfo(): MediaInfo {
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        movieMetadata.putString(MediaMetadata.KEY_TITLE, itemName ?: "")
        movieMetadata.addImage(WebImage(Uri.parse(itemIcon ?: "")))

        // Buffered playback with the mp4 content type; no duration is set.
        return MediaInfo.Builder(itemUrl ?: "")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("video/mp4")
            .setMetadata(movieMetadata)
            .build()
    }

    companion object {
        fun from(item: LiveTvStream): M3UItem {
            return M3UItem().also {
                it.itemName = item.name
                it.itemUrl = item.itemUrl
                it.itemIcon = item.streamIcon
                // The stored category id becomes the group title, so grouping follows ids; type
                // stays -1.
                it.itemGroupTitle = item.categoryId
            }
        }

        fun from(item: MovieStream): M3UItem {
            return M3UItem().also {
                it.itemName = item.name
                it.itemUrl = item.itemUrl
                it.itemIcon = item.streamIcon
                it.itemGroupTitle = item.categoryId
                it.type = 1
            }
        }

        fun from(item: SeriesStream): M3UItem {
            return M3UItem().also {
                it.itemName = item.name
                it.itemUrl = item.itemUrl
                it.itemIcon = item.cover
                it.itemGroupTitle = item.categoryId
                it.type = 2
            }
        }

        fun fromBundle(bundle: Bundle?): M3UItem? {
            // Returns null when the bundle is null or lacks "data".
            if (bundle?.containsKey("data") == true) {
                val jsonItem = bundle.getString("data")
                return Gson().fromJson(jsonItem, M3UItem::class.java)

            }
            return null
        }
    }

    fun toMovie(): MovieStream {
        return MovieStream().also {
            it.streamId = 0
            // URL, category and icon are trimmed but the name is kept as is.
            it.name = itemName
            it.itemUrl = itemUrl?.trim()
            it.categoryId = itemGroupTitle?.trim()
            it.streamIcon = itemIcon?.trim()
        }
    }
    fun toSeries(): SeriesStream {
        return SeriesStream().also {
            it.seriesId = 0
            it.name = itemName
            it.itemUrl = itemUrl?.trim()
            it.categoryId = itemGroupTitle?.trim()
            it.cover = itemIcon?.trim()
        }
    }

    fun toTv(): LiveTvStream {
        return LiveTvStream().also {
            it.streamId = 0
            it.name = itemName
            it.itemUrl = itemUrl?.trim()
            it.categoryId = itemGroupTitle?.trim()
            it.streamIcon = itemIcon?.trim()
        }
    }


}


/**
 * Id and name both take the trimmed text, so " News " and "News" give the same category.
 */
fun String.toCategory(type: Int): Category {
    return Category().also {
        it.categoryId = this.trim()
        it.categoryName = this.trim()
        it.type = type
    }
}
