/*
 * Declares the HTTP calls as a Retrofit interface and builds the client that runs them. Each read
 * of api checks the TMDB_URL setting and reuses the cached Retrofit only while its base URL
 * matches that setting, so a changed setting takes effect on the next call. The scalars converter
 * comes first, so String calls get the raw body, and every other type goes through Gson.
 */
package com.galvalio.x9xtream.retrofit

import android.os.Handler
import android.os.Looper
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.database.Credits
import com.galvalio.x9xtream.database.TMImages
import com.galvalio.x9xtream.database.TMVideos
import com.galvalio.x9xtream.database.TmPerson
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * TMDB's calls by path, and any other GET by its full URL (getString). The base URL is the
 * TMDB_URL setting.
 */
interface ApiService {
    /**
     * With no path, the URL argument replaces the base URL, so this can fetch any address, such as
     * the XMLTV guide or panel lists.
     */
    @GET
    fun getString(@Url url: String): Call<String>

    @GET("person/{id}")
    fun getPerson(@Path("id") id: String): Call<TmPerson>

    @GET("person/{id}/images")
    fun getImages(@Path("id") id: String): Call<TMImages>

    /** type is "movie" or "tv". */
    @GET("{type}/{id}/credits")
    fun getCredits(@Path("type") type: String, @Path("id") id: String): Call<Credits>

    @GET("{type}/{id}/videos")
    fun getVideos(@Path("type") type: String, @Path("id") id: String): Call<TMVideos>
}

class RetrofitClient {
    companion object {
        /**
         * The last client built, kept for reuse while the base URL stays the same.
         */
        private var retrofit: Retrofit? = null

        val api: ApiService
            get() {
                // Falls back to the built-in default when App.prefsX is null or its getString
                // gives null.
                val base = App.prefsX?.getString("TMDB_URL") ?: PrefsX.DEFAULTS.getValue("TMDB_URL")
                // The URLs are compared as strings, so a new client is built whenever the
                // setting's text differs from the cached base URL's text.
                val current = retrofit?.takeIf { it.baseUrl().toString() == base }
                    ?: Retrofit.Builder().baseUrl(base)
                        // Callbacks on the main thread, as Retrofit does on a device
                        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().also { retrofit = it }
                // A new service proxy is made on each read of api.
                return current.create(ApiService::class.java)
            }
    }
}
