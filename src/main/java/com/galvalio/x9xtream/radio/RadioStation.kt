package com.galvalio.x9xtream.radio

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.google.gson.annotations.SerializedName

/** A station of the radio directory (radio-browser's JSON). */
class RadioStation {
    var stationuuid: String = ""
    var name: String = ""
    var url: String? = null
    @SerializedName("url_resolved")
    var urlResolved: String? = null
    var favicon: String? = null
    var countrycode: String? = null
    var tags: String? = null
    var lastcheckok: Int = 0
    var isFavorite: Boolean = false

    /** The stream URI travels as request metadata: a controller's items reach the session without their URI. */
    fun toMediaItem(): MediaItem {
        val uri = Uri.parse(urlResolved?.ifBlank { null } ?: url ?: "")
        return MediaItem.Builder().setMediaId(stationuuid).setUri(uri)
            .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(uri).build())
            .setMediaMetadata(MediaMetadata.Builder().setTitle(name)
                .setArtworkUri(favicon?.ifBlank { null }?.let { Uri.parse(it) }).build())
            .build()
    }
}
