package com.galvalio.x9xtream.database

/** An episode's "info"; panels that have none send [] or {}, read as empty texts. */
data class EpisodeInfo(
    var movie_image: String? = null,
    var duration: String? = "",
    var releasedate: String? = "",
    var plot: String? = "",
    var rating: String? = ""
)
