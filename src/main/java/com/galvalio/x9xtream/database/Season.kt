package com.galvalio.x9xtream.database

/** One entry of get_series_info's "seasons"; season_number matches a key of "episodes". */
data class Season(
    var season_number: String? = null,
    var name: String? = null
)
