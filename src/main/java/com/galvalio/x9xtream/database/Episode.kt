package com.galvalio.x9xtream.database

import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage

/** One episode of get_series_info's "episodes"; id and container_extension make its play URL. */
data class Episode(
    var id: String? = null,
    var episode_num: String? = null,
    var title: String? = null,
    var container_extension: String? = null,
    var info: EpisodeInfo? = null,
    var season: String? = null
) {
    /** The episode for a Cast device: its play URL, title and image (defaultThumb when it has none). */
    fun toMediaInfo(playlist: Playlist, defaultThumb: String): MediaInfo {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW)
        metadata.putString(MediaMetadata.KEY_TITLE, title ?: "")
        metadata.addImage(WebImage(Uri.parse(info?.movie_image.takeUnless { it.isNullOrEmpty() } ?: defaultThumb)))
        val url = playlist.getEpisodePlayUrl(id, container_extension)
        return MediaInfo.Builder(url)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentUrl(url)
            .setContentType("video/mp4")
            .setMetadata(metadata)
            .build()
    }
}
