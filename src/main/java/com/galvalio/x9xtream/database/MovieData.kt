/*
 * Holds the value Gson reads from the JSON key container_extension.
 */
package com.galvalio.x9xtream.database

import com.google.gson.annotations.SerializedName

data class MovieData(
    @SerializedName("container_extension")
    var containerExtension: String = ""
)
