/*
 * Downloads the current playlist's XMLTV guide, parses its programmes and hands them to the DAO to
 * replace the stored guide, then broadcasts CONSTANTS.ACTION_REFRESH to the app's own receivers.
 * Playlists that are not API playlists only get a toast. forceRefresh returns at once and leaves
 * the work to a coroutine.
 */
package com.galvalio.x9xtream.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Xml
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ToastUtils
import com.galvalio.x9xtream.database.EPGProgram
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.retrofit.RetrofitClient
import java.io.IOException
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParser

/**
 * Refreshes the TV guide of the current API playlist from its panel's XMLTV. The work runs in
 * the companion on Dispatchers.IO; starting the service does the same.
 */
class MyEPGRefreshService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        forceRefresh(this)
        // Stopping the service does not cancel the refresh, because the coroutine's scope is not
        // tied to the service.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        fun forceRefresh(context: Context) {
            // The application context lets the work outlive the service or screen that asked for
            // it.
            val c = context.applicationContext
            CoroutineScope(Dispatchers.IO).launch {
                // With no current playlist, the coroutine ends without a toast.
                val playlist = LocalDb.dao(c).getCurrentPlaylist() ?: return@launch
                if (!playlist.isApiPlaylist) {
                    ToastUtils.systemToast(c, R.string.epg_only_apis_notice)
                    return@launch
                }
                try {
                    // execute blocks, which Dispatchers.IO allows; a null body, as Retrofit gives
                    // for an error status, becomes an IOException.
                    val xml = RetrofitClient.api.getString(playlist.getXMLTVUrl()).execute().body()
                        ?: throw IOException("No XMLTV")
                    // The parsed list goes to replaceEPGPrograms even when it is empty.
                    LocalDb.dao(c).replaceEPGPrograms(parse(xml))
                    c.sendBroadcast(Intent(CONSTANTS.ACTION_REFRESH).setPackage(c.packageName))
                } catch (e: Throwable) {
                    // The old guide stays.
                    MyUtils.log("EPG refresh failed: ${e.message}")
                    ToastUtils.systemToast(c, R.string.failed_to_refresh_epg)
                }
            }
        }

        /** XMLTV times such as "20240101120000 +0100", in seconds. */
        private fun seconds(time: String?): Long =
            SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(time!!.trim())!!.time / 1000

        /** The guide's programmes; one whose times can't be read is left out. */
        private fun parse(xml: String): List<EPGProgram> {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            val programs = ArrayList<EPGProgram>()
            var program: EPGProgram? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Outside a programme, program is null, so title and desc tags change nothing.
                if (parser.eventType == XmlPullParser.START_TAG) when (parser.name) {
                    "programme" -> program = runCatching {
                        EPGProgram().apply {
                            // A missing or unreadable time throws inside seconds, and runCatching
                            // turns that into a null program, so its title, desc and end tag are
                            // ignored.
                            start = seconds(parser.getAttributeValue(null, "start"))
                            stop = seconds(parser.getAttributeValue(null, "stop"))
                            channelIdOriginal = parser.getAttributeValue(null, "channel") ?: ""
                            // channelId is the lowercased channel attribute, so "News.One" becomes
                            // "news.one", while channelIdOriginal keeps the text as given.
                            channelId = channelIdOriginal.lowercase()
                        }
                    }.getOrNull()
                    "title" -> program?.title = parser.nextText()
                    "desc" -> program?.description = parser.nextText()
                } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "programme") {
                    // A programme is kept only when its end tag is reached; program is then reset
                    // so the next programme starts fresh.
                    program?.let { programs.add(it) }
                    program = null
                }
            }
            return programs
        }
    }
}
