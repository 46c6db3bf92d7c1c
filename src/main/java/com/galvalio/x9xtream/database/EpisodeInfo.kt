package com.galvalio.x9xtream.database

/** An episode's "info"; panels that have none send [] or {}, read as all nulls. */
data class EpisodeInfo(
    var movie_image: String? = null,
    var duration: String? = null,
    var releasedate: String? = null,
    var plot: String? = null,
    var rating: String? = null
)
