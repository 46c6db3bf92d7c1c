/*
 * Stores favorite radio stations as one JSON string in SharedPreferences. Each change reads the
 * whole list, edits it and writes it back, and the synchronized methods keep those read, edit and
 * write steps from interleaving.
 */
package com.galvalio.x9xtream.radio

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Favorite stations, kept as a JSON list in the app's SharedPreferences. */
class RadioFavoritesManager {
    companion object {
        private const val KEY = "radio_favorites"

        private fun prefs(context: Context) = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)

        /**
         * With nothing stored, Gson gives null, and an empty list is returned instead.
         */
        @Synchronized
        fun retrieveAllFavorites(context: Context): ArrayList<RadioStation> =
            Gson().fromJson<ArrayList<RadioStation>>(prefs(context).getString(KEY, null),
                object : TypeToken<ArrayList<RadioStation>>() {}.type) ?: ArrayList()

        @Synchronized
        fun addToFavorites(context: Context, station: RadioStation) {
            station.isFavorite = true
            // Any entry with the same stationuuid is removed first, so adding a station twice
            // replaces it and moves it to the end instead of duplicating it.
            save(context, retrieveAllFavorites(context).apply { removeAll { it.stationuuid == station.stationuuid }; add(station) })
        }

        @Synchronized
        fun removeFromFavorites(context: Context, station: RadioStation) {
            station.isFavorite = false
            // The station object passed in is marked too, so a screen holding it shows the change
            // without reloading.
            save(context, retrieveAllFavorites(context).apply { removeAll { it.stationuuid == station.stationuuid } })
        }

        /**
         * apply writes to disk in the background, but SharedPreferences updates its in-memory copy
         * at once, so the next read sees the new list.
         */
        private fun save(context: Context, list: List<RadioStation>) =
            prefs(context).edit().putString(KEY, Gson().toJson(list)).apply()
    }
}
