/*
 * Groups the cast and crew lists Gson parses for one id; either list may be null.
 */
package com.galvalio.x9xtream.database

import com.google.gson.annotations.SerializedName

data class Credits(
    @SerializedName("id")
    val id: Int,
    @SerializedName("cast")
    val cast: List<Cast>?,
    @SerializedName("crew")
    val crew: List<Crew>?
)
