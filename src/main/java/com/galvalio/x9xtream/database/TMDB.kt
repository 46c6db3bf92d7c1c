package com.galvalio.x9xtream.database

import com.google.gson.annotations.SerializedName

/** TMDB's person/{id}. gender: "1" female, "0" or "2" male. */
data class TmPerson(
    val id: String? = null,
    val name: String? = null,
    val birthday: String? = null,
    val place_of_birth: String? = null,
    val gender: String? = null,
    val also_known_as: List<String>? = null,
    val known_for_department: String? = null,
    val biography: String? = null,
    val profile_path: String? = null
)

/** TMDB's person/{id}/images. */
data class TMImages(
    @SerializedName("profiles")
    val profiles: List<Profiles>? = null
)

/** One crew member of TMDB's credits. */
data class Crew(
    val id: String? = null,
    val name: String? = null,
    val job: String? = null,
    val department: String? = null,
    val profile_path: String? = null
)

/** TMDB's {type}/{id}/videos. */
data class TMVideos(
    @SerializedName("results")
    val results: List<Result>? = null
)

/** One video of TMDB's videos: key is the YouTube id when site is "YouTube". */
data class Result(
    val key: String? = null,
    val name: String? = null,
    val site: String? = null,
    val type: String? = null
)
