package com.galvalio.x9xtream.database

/**
 * The "info" part of the panel's get_series_info. genre and backdrop_path may be a string or a
 * list of strings (read them through TypeAnyUtils); tmdb is the show's TMDB id, when known.
 */
data class SeriesInfo(
    var name: String? = null,
    var cover: String? = null,
    var plot: String? = null,
    var cast: String? = null,
    var director: String? = null,
    var genre: Any? = null,
    var releaseDate: String? = null,
    var rating: String? = null,
    var backdrop_path: Any? = null,
    var tmdb: String? = null
)
