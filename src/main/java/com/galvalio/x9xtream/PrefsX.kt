/*
 * Typed access to one SharedPreferences file. Each setting is a property whose getter reads with a
 * default and whose setter writes through the single put helper. Because defaults live in the
 * getters, an unset key reads as its default and nothing is stored until a setter runs. Free-form
 * keys go through getString and setString with fallbacks from DEFAULTS. Some helpers build keys
 * from a URL or a category key. Every write is applied asynchronously, and all instances open the
 * same named file in the process, so they see the same values.
 */
package com.galvalio.x9xtream

import android.content.Context
import com.galvalio.x9xtream.database.FORMAT_NORMAL
import com.galvalio.x9xtream.database.FORMAT_PORT_HLS
import java.util.UUID

/**
 * The app's settings and small per-device state, kept in SharedPreferences.
 */
class PrefsX(context: Context) {
    /**
     * applicationContext keeps the prefs from holding on to a screen passed in; MODE_PRIVATE
     * limits the file to this app.
     */
    private val prefs = context.applicationContext.getSharedPreferences("prefsX", Context.MODE_PRIVATE)

    private fun int(key: String, def: Int) = prefs.getInt(key, def)
    private fun bool(key: String, def: Boolean) = prefs.getBoolean(key, def)
    private fun long(key: String, def: Long) = prefs.getLong(key, def)
    /**
     * getString's result is nullable in Kotlin; the ?: turns it into a plain String with the same
     * default.
     */
    private fun str(key: String, def: String) = prefs.getString(key, def) ?: def
    /**
     * Picks the typed putter from the runtime type. Any other value, a Double for instance, is
     * stored as its toString and reads back only through str. apply() writes to disk in the
     * background, while reads in this process see the value at once.
     */
    private fun put(key: String, value: Any) = prefs.edit().apply {
        when (value) {
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            else -> putString(key, value.toString())
        }
    }.apply()

    /**
     * A stored value wins over DEFAULTS. A key that is neither set nor in DEFAULTS reads as an
     * empty string.
     */
    fun getString(key: String): String = str(key, DEFAULTS[key] ?: "")
    fun setString(key: String, value: String) = put(key, value)

    /**
     * Each list keeps its own key, so changing the order of live categories leaves movies and
     * series as they were.
     */
    var tvsCatsOrder: Int get() = int("tvsCatsOrder", CONSTANTS.ORDER_CATEGORIES_DEFAULT); set(v) = put("tvsCatsOrder", v)
    var movieCatsOrder: Int get() = int("movieCatsOrder", CONSTANTS.ORDER_CATEGORIES_DEFAULT); set(v) = put("movieCatsOrder", v)
    var seriesCatsOrder: Int get() = int("seriesCatsOrder", CONSTANTS.ORDER_CATEGORIES_DEFAULT); set(v) = put("seriesCatsOrder", v)
    var tvsItemsOrder: Int get() = int("tvsItemsOrder", CONSTANTS.ORDER_TVS_DEFAULT); set(v) = put("tvsItemsOrder", v)
    var movieItemsOrder: Int get() = int("movieItemsOrder", CONSTANTS.ORDER_MOVIES_DEFAULT); set(v) = put("movieItemsOrder", v)
    var seriesItemsOrder: Int get() = int("seriesItemsOrder", CONSTANTS.ORDER_SERIES_DEFAULT); set(v) = put("seriesItemsOrder", v)

    var tvsNested: Boolean get() = bool("tvsNested", false); set(v) = put("tvsNested", v)
    var moviesNested: Boolean get() = bool("moviesNested", false); set(v) = put("moviesNested", v)
    var seriesNested: Boolean get() = bool("seriesNested", false); set(v) = put("seriesNested", v)
    var moviesTitle: Boolean get() = bool("moviesTitle", true); set(v) = put("moviesTitle", v)
    var seriesTitle: Boolean get() = bool("seriesTitle", true); set(v) = put("seriesTitle", v)
    var showEPGWithChannelPoster: Boolean get() = bool("showEPGWithChannelPoster", true); set(v) = put("showEPGWithChannelPoster", v)

    /** FORMAT_NORMAL or FORMAT_PORT_HLS of database.Playlist. */
    var streamFormat: Int get() = int("streamFormat", FORMAT_NORMAL); set(v) = put("streamFormat", v)
    /**
     * Casting keeps its own format, defaulting to FORMAT_PORT_HLS, while local playback defaults
     * to FORMAT_NORMAL.
     */
    var chromeCastFormat: Int get() = int("chromeCastFormat", FORMAT_PORT_HLS); set(v) = put("chromeCastFormat", v)
    var chromeCastRedirectURL: Boolean get() = bool("chromeCastRedirectURL", false); set(v) = put("chromeCastRedirectURL", v)

    var epgLimit: Int get() = int("epgLimit", 20); set(v) = put("epgLimit", v)
    /**
     * Hours and minutes are stored apart; MyUtils.getEPGTimeShiftMillis combines them.
     */
    var epgTimeShiftHours: Int get() = int("epgTimeShiftHours", 0); set(v) = put("epgTimeShiftHours", v)
    var epgTimeShiftMinutes: Int get() = int("epgTimeShiftMinutes", 0); set(v) = put("epgTimeShiftMinutes", v)

    var aspectRatio: String get() = str("aspectRatio", "Default"); set(v) = put("aspectRatio", v)
    fun setBrightness(brightness: Float) = put("brightness", brightness)
    /**
     * -1 until setBrightness has stored a value.
     */
    val brightness: Float get() = prefs.getFloat("brightness", -1f)
    var subLangSearch: String get() = str("subLangSearch", "en"); set(v) = put("subLangSearch", v)

    /** Watched percentage (0 to 100) of what was played from this URL or path. */
    fun playedProgress(url: String?): Float = prefs.getFloat("progress_$url", 0f)
    /**
     * One key per URL, "progress_" followed by the url. A null url writes the key "progress_null".
     */
    fun setPlayedProgress(url: String?, progress: Float) = put("progress_$url", progress)

    fun getUnderstoodMaxCons(): Boolean = bool("understoodMaxCons", false)
    fun setUnderstoodMaxCons(b: Boolean) = put("understoodMaxCons", b)

    /** Whether a category keyed by Category.getKeyForPrefsNamed is shown (not locked). */
    fun showCategory(key: String): Boolean = bool(key, true)
    /**
     * The overload that takes show first writes; the one-argument form reads and defaults to
     * shown.
     */
    fun showCategory(show: Boolean, key: String) = put(key, show)
    var parentEmail: String get() = str("parentEmail", ""); set(v) = put("parentEmail", v)

    /** Set only by the billing flow once a purchase is acknowledged, or by the activation check. */
    var isPremiumUser: Boolean get() = bool("isPremiumUser", false); set(v) = put("isPremiumUser", v)
    var isLifetimePremiumUser: Boolean get() = bool("isLifetimePremiumUser", false); set(v) = put("isLifetimePremiumUser", v)
    var trialStartedAt: Long get() = long("trialStartedAt", 0L); set(v) = put("trialStartedAt", v)
    /**
     * Elapsed time must lie in [0, TRIAL_MILLIS). An unset start (0) is never a trial, and a clock
     * set before the start also reads as no trial. A start two days ago gives 172_800_000 <
     * 259_200_000, so true.
     */
    val isOnTrial: Boolean
        get() = trialStartedAt != 0L && System.currentTimeMillis() - trialStartedAt in 0 until TRIAL_MILLIS

    /**
     * Made on the first read and stored, so later reads return the same 12 upper-case hex
     * characters until the app's data is cleared.
     */
    val myDeviceID: String
        get() = str("myDeviceID", "").ifEmpty {
            UUID.randomUUID().toString().replace("-", "").take(12).uppercase().also { put("myDeviceID", it) }
        }

    companion object {
        /**
         * 3 × 24 × 60 × 60 × 1000 = 259_200_000 ms, three days; the last factor makes the product
         * a Long.
         */
        const val TRIAL_MILLIS = 3 * 24 * 60 * 60 * 1000L

        /**
         * Base URLs of the outside services; each is a setting, so a run can point it elsewhere.
         */
        val DEFAULTS = mapOf(
            "BASE_URL" to "https://de1.api.radio-browser.info",
            "TMDB_URL" to "https://api.themoviedb.org/3/",
            "TMDB_IMAGES_URL" to "http://image.tmdb.org/t/p/",
            "SUBTITLES_URL" to "http://203.0.113.10/~subsvc/subtitles-v2/",
            "ACTIVATION_URL" to "https://activation.invalid/"
        )
    }
}
