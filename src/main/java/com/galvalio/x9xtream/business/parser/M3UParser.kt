/*
 * Reads a whole M3U playlist into memory and sorts its entries into the shared ViewModel lists of
 * live TV, movies and series and their category names. parseFile clears all six lists first, so
 * each call replaces the previous result. It then splits the text at every #EXTINF marker and
 * turns each chunk into an M3UItem. Attributes come from the text before the first comma outside
 * quotes, and the title and URL from the rest. A loading flag is posted true before parsing and
 * false after.
 */
package com.galvalio.x9xtream.business.parser

import com.galvalio.x9xtream.ViewModel

import java.io.FileNotFoundException
import java.io.InputStream
import java.util.NoSuchElementException
import java.util.Scanner

class M3UParser {

    //#EXTM3U
    //#PLAYLIST:Demo Playlist
    //#EXTINF:-1 tvg-id="123456" tvg-name="RTP1" tvg-logo="http://example.com/rtp1.png" group-title="Generalistas",RTP1 HD

    private val EXT_M3U = "#EXTM3U"
    private val EXT_PLAYLIST_NAME = "#PLAYLIST"
    private val EXT_INF = "#EXTINF"
    private val EXT_LOGO = "tvg-logo"
    private val EXT_GROUP = "group-title"
    private val EXT_NAME = "tvg-name"
    private val EXT_URL = "http" // http:// and https://


    /**
     * True when any filter occurs as a substring of url; an empty array gives false.
     */
    fun contains(url: String, urlFilter: Array<String>): Boolean {
        for (filter in urlFilter) {
            if (url.contains(filter))
                return true
        }
        return false
    }

    fun convertStreamToString(inputStream: InputStream?): String {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream throws NoSuchElementException, which becomes "".
        val s = Scanner(inputStream).useDelimiter("\\A")
        return try {
            s.next()
        } catch (e: NoSuchElementException) {
            ""
        }
    }

    @Throws(FileNotFoundException::class)
    fun parseFile(inputStream: InputStream?) {
        ViewModel.loading.postValue(true)
        ViewModel.tvCats.clear()
        ViewModel.moviesCats.clear()
        ViewModel.seriesCats.clear()
        ViewModel.tvs.clear()
        ViewModel.movies.clear()
        ViewModel.series.clear()
        val strInput = convertStreamToString(inputStream)

        // The text before the first #EXTINF is the header; each later chunk starts with the
        // duration, such as ":-1 tvg-id=...".
        for (str in strInput.split(EXT_INF.toRegex())
            .toTypedArray()) {
            // The header chunk produces no item.
            if (str.contains(EXT_M3U)) {
                if (str.contains(EXT_PLAYLIST_NAME)) {
                    str.substring(
                        EXT_M3U.length,
                        str.indexOf(EXT_PLAYLIST_NAME)
                    )
                    val playlistName: String =
                        str.substring(str.indexOf(EXT_PLAYLIST_NAME) + EXT_PLAYLIST_NAME.length)
                            .replace(":", "")
                }
            } else {
                val m3U8Item = M3UItem()

                // Element 0 holds the attributes before the first comma outside quotes. Element 1
                // holds the title and the URL line, commas and all.
                val m3U8DataArray =
                str.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)".toRegex(), 2)
                    .toTypedArray()

                // For tvg-logo="a.png" group-title=..., the text after tvg-logo loses every =" and
                // is cut at the next quote, giving a.png. A missing closing quote makes indexOf
                // -1, substring throws, and the icon becomes "".
                if (m3U8DataArray[0].contains(EXT_LOGO)) {
                    try {
                        m3U8Item.itemIcon =
                            m3U8DataArray[0].substring(
                                m3U8DataArray[0].indexOf(EXT_LOGO) + EXT_LOGO.length
                            ).replace("=\"", "").let { a -> a.substring(0, a.indexOf("\"")).replace("\n", "") }
                    } catch (e: Throwable) {
                        m3U8Item.itemIcon = ""
                    }

                } else {
                    m3U8Item.itemIcon = ""
                }

                if (m3U8DataArray[0].contains(EXT_GROUP)) {
                    // Takes the quoted value after group-title, with = and newlines removed. For
                    // example, group-title="News" tvg-logo="a.png" gives News.
                    m3U8Item.itemGroupTitle = m3U8DataArray[0].substring(
                        m3U8DataArray[0].indexOf(EXT_GROUP) + EXT_GROUP.length
                    ).substringAfter("\"").substringBefore("\"").replace("=", "").replace("\n", "")
                }

                // Same extraction as the logo, for tvg-name: tvg-name="RTP1" gives RTP1. Any
                // failure gives "No Name".
                if (m3U8DataArray[0].contains(EXT_NAME)) {
                    try {
                        m3U8Item.itemName =
                            m3U8DataArray[0].substring(
                                m3U8DataArray[0].indexOf(EXT_NAME) + EXT_NAME.length
                            ).replace("=\"", "").substring(0,
                                m3U8DataArray[0].substring(
                                    m3U8DataArray[0].indexOf(EXT_NAME) + EXT_NAME.length
                                ).replace("=\"", "").indexOf("\""))
                    } catch (e: Throwable) {
                        m3U8Item.itemName = "No Name"
                    }
                } else {
                    // Without tvg-name, the title after the comma names the entry.
                    m3U8Item.itemName = m3U8DataArray.getOrNull(1)?.substringBefore("\n")?.trim()
                }
                // The URL is everything from the first "http" in element 1, with newlines removed.
                // If element 1 is missing or has no "http", the call throws and this initial value
                // stays.
                var itemUrl = "http://example.com/abc.mp4"
                try {
                    itemUrl = m3U8DataArray[1].substring(m3U8DataArray[1].indexOf(EXT_URL))
                        .replace("\n", "")
                } catch (e: Throwable) {
                }
                m3U8Item.itemUrl = itemUrl

                // An entry is a movie if its URL contains "/movie/", otherwise a series if it
                // contains "/series/", otherwise live TV. A category name is added only when
                // group-title was found.
                if (itemUrl.contains("/movie/")) {
                    m3U8Item.itemGroupTitle?.let { ViewModel.moviesCats.add(it) }
                    ViewModel.movies.add(m3U8Item)
                } else if (itemUrl.contains("/series/")) {
                    m3U8Item.itemGroupTitle?.let { ViewModel.seriesCats.add(it) }
                    ViewModel.series.add(m3U8Item)
                } else {
                    m3U8Item.itemGroupTitle?.let { ViewModel.tvCats.add(it) }
                    ViewModel.tvs.add(m3U8Item)
                }
            }
        }
        // Posted only after every chunk has been sorted.
        ViewModel.loading.postValue(false)
    }
}
