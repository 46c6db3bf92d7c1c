package com.galvalio.x9xtream.catchup

import com.google.gson.annotations.SerializedName

/**
 * One programme of the panel's get_simple_data_table epg_listings. start is the local start
 * time as "YYYY-MM-DD HH:MM:SS", from which Playlist.getTimeShiftStream builds the archive URL.
 */
data class Epg_listings(
    @SerializedName("start")
    val start: String? = null
)
