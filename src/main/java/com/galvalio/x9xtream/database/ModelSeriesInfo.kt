/*
 * Parses series details from JSON, first with custom EpisodeInfo adapters. If that attempt throws
 * or yields null, it retries with a plain Gson instance.
 */
package com.galvalio.x9xtream.database

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class ModelSeriesInfo(
    @SerializedName("seasons")
    var seasons: ArrayList<Season> = arrayListOf(),
    @SerializedName("info")
    var info: SeriesInfo? = SeriesInfo(),
    @SerializedName("episodes")
    val episodes: HashMap<String, List<Episode>>? = null
) {
    companion object {
        fun fromJson(json: String): ModelSeriesInfo {
            return runCatching { GsonBuilder().registerTypeAdapterFactory(EpisodeInfoAdapterFactory())
                .registerTypeAdapter(EpisodeInfo::class.java, EpisodeInfoDeserializer()).create()
                .fromJson(json, ModelSeriesInfo::class.java)!! }.recoverCatching {
                    GsonBuilder().create()
                        .fromJson(json, ModelSeriesInfo::class.java)!!
                }.getOrDefault(ModelSeriesInfo(arrayListOf(), null, null))
        }
    }
}
