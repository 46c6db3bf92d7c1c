package com.galvalio.x9xtream.database

/**
 * The "info" part of the panel's get_vod_info. Panels send genre and backdrop_path either as a
 * string or as a list of strings, hence Any (read them through TypeAnyUtils); numbers sent for
 * the String fields are read as their text.
 */
data class MovieInfo(
    var name: String? = null,
    var plot: String? = null,
    var description: String? = null,
    var genre: Any? = null,
    var rating: String? = null,
    var releasedate: String? = null,
    var duration: String? = null,
    var director: String? = null,
    var cast: String? = null,
    var backdrop_path: Any? = null,
    var movie_image: String? = null,
    var tmdb_id: String? = null,
    var youtube_trailer: String? = null
)
