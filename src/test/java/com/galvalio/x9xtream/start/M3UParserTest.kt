/*
 * Robolectric tests feed M3U text to `M3UParser.parseFile` and read the results from the global
 * `ViewModel` lists. Entries land in the live, movie or series lists, and their `group-title`
 * values become category sets. `ViewModel` is shared state, so each assertion describes what the
 * latest parse left behind.
 */
package com.galvalio.x9xtream.start

import com.galvalio.x9xtream.ViewModel
import com.galvalio.x9xtream.business.parser.M3UParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class M3UParserTest {

    /**
     * One entry per kind, told apart by the "/live/", "/movie/" and "/series/" path segments; two
     * of them are live.
     */
    private val m3u = """
        #EXTM3U
        #EXTINF:-1 tvg-id="news.uk" tvg-name="News One" tvg-logo="https://img.example/n.png" group-title="News",News One
        https://streams.example/live/u/p/1.ts
        #EXTINF:-1 group-title="Music",Music Box
        http://streams.example/live/u/p/2.ts
        #EXTINF:-1 tvg-name="A Film" group-title="Films",A Film
        http://streams.example/movie/u/p/3.mp4
        #EXTINF:-1 tvg-name="A Show S01E01" group-title="Shows",A Show S01E01
        http://streams.example/series/u/p/4.mkv
    """.trimIndent()

    @Test
    fun parsesEveryKindAndASecondParseReplacesTheFirst() {
        // Parsing twice and still finding two live items shows that a second parse replaces the
        // first instead of appending.
        repeat(2) { M3UParser().parseFile(m3u.byteInputStream()) }

        // The categories come out as Music then News, not in the order they appear in the file.
        assertEquals(listOf("Music", "News"), ViewModel.tvCats.toList())
        assertEquals(listOf("News One", "Music Box"), ViewModel.tvs.map { it.itemName })
        // The stored URL is trimmed before the comparison.
        assertEquals("https://streams.example/live/u/p/1.ts", ViewModel.tvs[0].itemUrl?.trim())
        assertEquals("https://img.example/n.png", ViewModel.tvs[0].itemIcon)
        assertEquals(listOf("Films"), ViewModel.moviesCats.toList())
        assertEquals(listOf("A Film"), ViewModel.movies.map { it.itemName })
        assertEquals(listOf("Shows"), ViewModel.seriesCats.toList())
        assertEquals(1, ViewModel.series.size)
    }

    @Test
    fun commasInTitlesAndValuesAndAttributesAfterTheGroupKeepTheEntryWhole() {
        // Commas sit inside the quoted `tvg-name`, inside the title after the last comma, and
        // after `group-title`.
        M3UParser().parseFile("""
            #EXTM3U
            #EXTINF:-1 tvg-name="News, Weather" group-title="News" tvg-logo="https://img.example/w.png",News, Weather HD
            https://streams.example/live/u/p/5.ts
        """.trimIndent().byteInputStream())

        val item = ViewModel.tvs.single()
        // The name comes from `tvg-name`, not from the trailing title "News, Weather HD".
        assertEquals("News, Weather", item.itemName)
        assertEquals("News", item.itemGroupTitle)
        assertEquals("https://streams.example/live/u/p/5.ts", item.itemUrl?.trim())
        assertEquals("https://img.example/w.png", item.itemIcon)
    }
}
