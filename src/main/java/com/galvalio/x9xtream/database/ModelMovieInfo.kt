/*
 * Parses movie details from JSON with Gson. Any parse error or null result yields a default model
 * with an empty MovieInfo and default MovieData instead of throwing.
 */
package com.galvalio.x9xtream.database

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ModelMovieInfo(
    @SerializedName("info")
    var info: MovieInfo? = MovieInfo(),

    @SerializedName("movie_data")
    var movieData: MovieData = MovieData()
) {
    companion object {
        fun fromJson(json: String): ModelMovieInfo =
            runCatching { Gson().fromJson(json, ModelMovieInfo::class.java)!! }
                .getOrDefault(ModelMovieInfo(info = MovieInfo()))
    }
}
