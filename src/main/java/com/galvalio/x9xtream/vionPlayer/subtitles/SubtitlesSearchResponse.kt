/*
 * The whole search reply as parsed by Gson; the dialog reads only data, whose items fill the
 * result list.
 */
package com.galvalio.x9xtream.vionPlayer.subtitles

import com.google.gson.annotations.SerializedName

data class SubtitlesSearchResponse(
    @SerializedName("status")
    var status: Boolean? = null,

    @SerializedName("language")
    var language: String = "",

    @SerializedName("data")
    var data: ArrayList<SearchItem> = ArrayList()
)
