/*
 * Stateless helpers shared by the screens. They format sizes, durations, dates and titles, make
 * blocking and coroutine network calls, load images through Glide with one shared placeholder, and
 * query the device. Only loadTmPoster reads shared state: it takes its base URL from App.prefsX,
 * which is null until App.onCreate runs.
 */
package com.galvalio.x9xtream

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.File
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyUtils {
    companion object {
        fun log(msg: String?) {
            Log.d("x9xtream", msg ?: "null")
        }

        /** 1536 gives "1.50 KB"; sizes below 1 KB stay in bytes. */
        fun convertToStringRepresentation(size: Long): String {
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            var value = size.toDouble()
            var unit = 0
            // Divides by 1024 until the value is below it, stopping at TB, so 2048 TB stays
            // "2048.00 TB". A negative size skips the loop and prints in bytes.
            while (value >= 1024 && unit < units.size - 1) { value /= 1024; unit++ }
            // Bytes print as the exact Long. Larger units use two decimals with Locale.US, so the
            // decimal mark is a dot in every locale.
            return if (unit == 0) "$size B" else String.format(Locale.US, "%.2f %s", value, units[unit])
        }

        /** Blocking: call it off the main thread. Returns false when the download fails. */
        fun downloadFile(url: String?, file: File): Boolean = try {
            // The cast expects an http or https URL; any failure, this cast included, is caught
            // below and returns false.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            // use closes both streams even when copying fails. The bytes written before a failure
            // stay in the file.
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: Throwable) {
            log("downloadFile ${e.message}")
            false
        }

        /** 3_725_000 gives "01:02:05"; under an hour gives "mm:ss". */
        fun formatMillis(millis: Long): String {
            val seconds = millis / 1000
            val h = seconds / 3600
            // Minutes come from the remainder of the hour: 3_725 s gives 125 % 60... that is 3725
            // % 3600 = 125, / 60 = 2 minutes, not 62.
            val m = seconds % 3600 / 60
            val s = seconds % 60
            // Hours do not wrap at 24: 90_000_000 ms gives "25:00:00".
            return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
            else String.format(Locale.US, "%02d:%02d", m, s)
        }

        /** Adds http:// to a URL that names no protocol. */
        fun formatURLProtocol(url: String): String {
            val trimmed = url.trim()
            return if (trimmed.contains("://")) trimmed else "http://$trimmed"
        }

        /** millis in a java.text.SimpleDateFormat pattern of the default locale; null gives null. */
        fun getDate(context: Context, millis: Long?, format: String): CharSequence? {
            millis ?: return null
            return SimpleDateFormat(format, Locale.getDefault()).format(Date(millis))
        }

        /**
         * Hours and minutes combine into milliseconds: 2 h and 30 min give (120 + 30) * 60_000 =
         * 9_000_000. A negative setting gives a negative shift.
         */
        fun getEPGTimeShiftMillis(prefsX: PrefsX): Long =
            (prefsX.epgTimeShiftHours * 60L + prefsX.epgTimeShiftMinutes) * 60_000L

        /** ("Show", "Season 1", "Pilot") gives "Show - Season 1 - Pilot". */
        fun getEpisodeTitle(seriesName: String?, seasonName: String?, title: String?): String =
            listOfNotNull(seriesName, seasonName, title).filter { it.isNotBlank() }.joinToString(" - ")

        /** The first non-loopback address of this device, or "" when there is none. */
        fun getIpAddress(useIPv4: Boolean): String {
            try {
                for (intf in NetworkInterface.getNetworkInterfaces()) {
                    for (address in intf.inetAddresses) {
                        if (address.isLoopbackAddress) continue
                        val isIPv4 = address is Inet4Address
                        // The first address of the wanted family in system order wins.
                        // substringBefore('%') drops an IPv6 zone, so "fe80::1%wlan0" gives
                        // "fe80::1".
                        if (useIPv4 == isIPv4) return address.hostAddress?.substringBefore('%') ?: ""
                    }
                }
            } catch (e: Throwable) {
                log("getIpAddress ${e.message}")
            }
            return ""
        }

        /**
         * Follows the stream's redirects and hands on the final URL (the given one when the
         * request fails), on the main thread.
         */
        fun getRealStreamUrl(url: String, onResult: (String) -> Unit) {
            // Runs in a fresh scope on the IO dispatcher that belongs to no screen, so the caller
            // returns at once.
            CoroutineScope(Dispatchers.IO).launch {
                var real = url
                try {
                    var current = url
                    // At most five hops are followed. After a fifth redirect, that fifth Location
                    // is handed on without being requested.
                    for (i in 0 until 5) {
                        val connection = URL(current).openConnection() as HttpURLConnection
                        // Redirects are read by hand with HEAD, so each Location header is seen
                        // and no body is fetched.
                        connection.instanceFollowRedirects = false
                        connection.requestMethod = "HEAD"
                        val location = connection.getHeaderField("Location")
                        val code = connection.responseCode
                        connection.disconnect()
                        // A non-3xx answer, or a 3xx without Location, ends the walk at the
                        // current URL.
                        if (code !in 300..399 || location == null) break
                        // Resolves a relative Location against the current URL, so "/b/c" keeps
                        // the current scheme and host.
                        current = URL(URL(current), location).toString()
                    }
                    // Reached only when no request threw. On any failure, onResult gets the
                    // original url, not the last hop reached.
                    real = current
                } catch (e: Throwable) {
                    log("getRealStreamUrl ${e.message}")
                }
                withContext(Dispatchers.Main) { onResult(real) }
            }
        }

        fun loadPoster(iv: ImageView, url: String, density: Float = 1f) {
            // An empty url becomes null, so Glide shows the dummy poster without making a request.
            // The size is 150 by 225 times density, a 2:3 poster.
            Glide.with(iv).load(url.ifEmpty { null })
                .override((150 * density).toInt(), (225 * density).toInt())
                .placeholder(R.drawable.dummy_poster)
                .error(R.drawable.dummy_poster)
                .into(iv)
        }

        fun loadEpisodePoster(iv: ImageView, url: String?, defaultThumb: String?) {
            // The episode's own image comes first; a null or empty url falls back to defaultThumb.
            Glide.with(iv).load(url.takeUnless { it.isNullOrEmpty() } ?: defaultThumb)
                .placeholder(R.drawable.dummy_poster)
                .error(R.drawable.dummy_poster)
                .into(iv)
        }

        /** TMDB gives image paths such as "/abc.jpg", served at a size such as "w300". */
        fun loadTmPoster(iv: ImageView, path: String?, size: String) {
            // The URL is base + size + path, so "w300" and "/abc.jpg" end in "w300/abc.jpg". A
            // null or empty path loads the dummy poster, and without App.prefsX the base is empty.
            Glide.with(iv).load(if (path.isNullOrEmpty()) null else (App.prefsX?.getString("TMDB_IMAGES_URL") ?: "") + size + path)
                .placeholder(R.drawable.dummy_poster)
                .error(R.drawable.dummy_poster)
                .into(iv)
        }

        /** Keeps letters, digits, spaces, dots, dashes and underscores: "a/b:c" gives "a_b_c". */
        fun makeFilenameSafe(name: String?): String =
            (name ?: "").replace(Regex("[^\\p{L}\\p{N} ._-]"), "_")

        /**
         * Random hue from 0 to 359 with saturation fixed at 0.6 and value at 0.9, so tints differ
         * in colour but keep the same brightness.
         */
        fun randomTintList(): ColorStateList =
            ColorStateList.valueOf(Color.HSVToColor(floatArrayOf(Random.nextInt(360).toFloat(), 0.6f, 0.9f)))

        /**
         * False on devices without a touchscreen, such as TV boxes driven by a remote.
         */
        fun isTouchEnabled(context: Context): Boolean =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    }
}
