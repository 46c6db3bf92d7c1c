/*
 * Robolectric tests run the playlist flow against stub servers. They cover adding API and M3U URL
 * playlists, failed additions, refreshes that keep user marks, the EPG, the sort queries, and the
 * screens that list, switch, edit, delete and describe playlists. `setUp` starts the stubs, clears
 * `App.playlist` and empties every playlist and content table, so each test starts from nothing.
 * Background refreshes are awaited with `waitUntil`, which idles the main looper and polls for up
 * to 15 s. `counts` returns live, movie and series totals under the all-category, and `refreshed`
 * waits until a refresh has ended with those totals, such as [6, 4, 3] for the API stub.
 */
package com.galvalio.x9xtream.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LiveTvStreamConverter
import com.galvalio.x9xtream.database.DatabaseDAO
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.MyModificationsHelper
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.PlaylistDbHelper
import com.galvalio.x9xtream.infos.PlaylistInfoActivity
import com.galvalio.x9xtream.infos.TvsCategoryInfoActivity
import com.galvalio.x9xtream.services.MyEPGRefreshService
import com.galvalio.x9xtream.services.MyRefreshService
import com.galvalio.x9xtream.stubs.StubServers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import cn.pedant.SweetAlert.SweetAlertDialog

@RunWith(RobolectricTestRunner::class)
class PlaylistFlowTest {
    private lateinit var stubs: StubServers
    /**
     * A getter, so each use fetches the current Robolectric application.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * The block runs with the DAO as receiver, so DAO methods are called unqualified, and it runs
     * blocking on IO.
     */
    private fun <T> db(block: DatabaseDAO.() -> T): T = runBlocking(Dispatchers.IO) { LocalDb.dao(ctx).block() }
    private fun counts() = db {
        // Totals in the order [live, movies, series], all read with order 0.
        listOf(getTvs(CONSTANTS.CATEGORY_ID_ALL, 0).size, getMovies(CONSTANTS.CATEGORY_ID_ALL, 0).size, getSeries(CONSTANTS.CATEGORY_ID_ALL, 0).size)
    }

    /** Runs main-looper work until the background work has landed. */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Returns a lambda rather than a Boolean, so `waitUntil` re-reads the state on each poll. `==
     * false` also rejects null, the state before any refresh has reported.
     */
    private fun refreshed(expected: List<Int>) = { App.refreshingTvs.value == false && counts() == expected }

    @Before
    fun setUp() {
        stubs = StubServers.start()
        stubs.configure(App.prefsX!!)
        App.playlist = null
        db {
            getPlaylists().forEach { delete(it) }
            // Replacing with empty lists clears all content rows.
            replaceTvs(emptyList(), emptyList()); replaceMovies(emptyList(), emptyList()); replaceSeries(emptyList(), emptyList())
            replaceEPGPrograms(emptyList())
        }
    }

    @After
    fun tearDown() = stubs.stop()

    private fun fill(activity: Activity, vararg fields: Pair<Int, String>) {
        // Sets each listed field by id, then submits. Fields left out keep their text, which lets
        // the rename step change only the name.
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }
        activity.findViewById<TextView>(R.id.btn_add).performClick()
    }

    /**
     * Id 0 gives a new row; a given id points the same account at an existing row.
     */
    private fun demo(id: Int = 0) = Playlist(id, "Demo", "demo", "secret", stubs.baseUrl, "", 1)

    private fun loginDemo() {
        // The login callback forces a refresh; the test waits for 6 live, 4 movie and 3 series
        // rows.
        PlaylistDbHelper.login(ctx, demo()) { MyRefreshService.forceRefresh(ctx) }
        waitUntil(refreshed(listOf(6, 4, 3)))
    }

    @Test
    fun apiAccountIsVerifiedSavedRefreshedAndOpensTheApp() {
        val act = Robolectric.buildActivity(AddApiActivity::class.java).setup().get()
        fill(act, R.id.et_name to "Demo", R.id.et_url to stubs.baseUrl, R.id.et_username to "demo", R.id.et_password to "secret")

        var next: String? = null
        // `nextStartedActivity` is consumed on read, so the first class name found is kept in
        // `next` while polling continues until the refresh is done.
        waitUntil { next = next ?: shadowOf(act).nextStartedActivity?.component?.className; next != null && refreshed(listOf(6, 4, 3))() }
        assertEquals(SpActivity::class.java.name, next)
        val saved = db { getCurrentPlaylist() }!!
        // Type 1 is the API account form.
        assertEquals(listOf("Demo", "demo", 1), listOf(saved.name, saved.username, saved.type))
        // The user's own categories and ids not above zero are filtered out, leaving the panel's
        // categories in default order.
        assertEquals(listOf("News", "Sports", "Kids"), db { getCats(3, CONSTANTS.ORDER_CATEGORIES_DEFAULT) }.filter { !it.isMyCategory && it.categoryId.toInt() > 0 }.map { it.categoryName })
        // The guide is refreshed after the login too; the test waits for the programme airing now
        // on that channel.
        waitUntil { db { getEPGProgram(System.currentTimeMillis() / 1000, "WorldNews.stub") }?.title?.startsWith("World News show") == true }
    }

    @Test
    fun wrongPasswordShowsAnErrorAndSavesNothing() {
        val act = Robolectric.buildActivity(AddApiActivity::class.java).setup().get()
        fill(act, R.id.et_name to "Demo", R.id.et_url to stubs.baseUrl, R.id.et_username to "demo", R.id.et_password to "wrong")
        // A wrong password ends in a toast, and no playlist row is written.
        waitUntil { ShadowToast.getTextOfLatestToast() == ctx.getString(R.string.wrong_password) }
        assertTrue(db { getPlaylists() }.isEmpty())
    }

    @Test
    fun m3uUrlIsSavedAsUrlPlaylistAndFillsTheContent() {
        val url = "${stubs.baseUrl}/get.php?username=demo&password=secret&type=m3u_plus&output=ts"
        val act = Robolectric.buildActivity(AddUrlActivity::class.java).setup().get()
        fill(act, R.id.et_name to "My list", R.id.et_url to url)

        waitUntil { shadowOf(act).nextStartedActivity?.component?.className == SpActivity::class.java.name }
        // An M3U import yields 6, 4 and 5 rows, one more series row than the API's 3.
        waitUntil(refreshed(listOf(6, 4, 5)))
        val saved = db { getCurrentPlaylist() }!!
        // Type 2 marks a URL playlist, and the URL is stored exactly as entered.
        assertEquals(listOf("My list", url, 2), listOf(saved.name, saved.url, saved.type))
    }

    @Test
    fun m3uThatFailsToDownloadShowsAnErrorAndSavesNothing() {
        val act = Robolectric.buildActivity(AddUrlActivity::class.java).setup().get()
        fill(act, R.id.et_name to "Bad", R.id.et_url to "${stubs.baseUrl}/get.php?username=demo&password=wrong")
        // A failed download shows its own toast, and nothing is saved.
        waitUntil { ShadowToast.getTextOfLatestToast() == ctx.getString(R.string.m3u_file_download_failed) }
        assertTrue(db { getPlaylists() }.isEmpty())
    }

    @Test
    fun failingPanelKeepsTheContentAndMarksSurviveARefresh() {
        loginDemo()
        // `first` throws if the stub catalogue has no such movie.
        val movie = db { getMovies(CONSTANTS.CATEGORY_ID_ALL, 0) }.first { it.name == "Night Chase" }
        movie.favorite = true
        MyModificationsHelper.update(ctx, movie)
        // The favorite is written to a file named after the playlist key plus the movies postfix;
        // the test waits for that file.
        waitUntil { File(ctx.filesDir, "${App.playlist!!.key}_${MyModificationsHelper.MOVIES_MODIFIED_FILE_POSTFIX}").exists() }

        // A second refresh replaces the rows (no duplicates) and puts the marks back.
        MyRefreshService.forceRefresh(ctx)
        waitUntil(refreshed(listOf(6, 4, 3)))
        // After the refresh the favorite is back, and it is the only one.
        assertEquals(listOf("Night Chase"), db { getMovies(CONSTANTS.CATEGORY_ID_FAVORITE, 0) }.map { it.name })

        // The panel now refuses the account: its answers are no longer lists.
        PlaylistDbHelper.login(ctx, demo(db { getCurrentPlaylist() }!!.id).apply { password = "wrong" }) { MyRefreshService.forceRefresh(ctx) }
        // The failed refresh shows a toast, yet the counts stay at 6, 4 and 3: the earlier rows
        // are kept.
        waitUntil { ShadowToast.getTextOfLatestToast() == ctx.getString(R.string.apis_data_refresh_failed) }
        waitUntil(refreshed(listOf(6, 4, 3)))
    }

    @Test
    fun epgIsOnlyForApiPlaylists() {
        // Asking for the EPG on a type-2 playlist only shows the notice.
        PlaylistDbHelper.login(ctx, Playlist(0, "List", "", "", "", "${stubs.baseUrl}/none.m3u", 2)) { MyEPGRefreshService.forceRefresh(ctx) }
        waitUntil { ShadowToast.getTextOfLatestToast() == ctx.getString(R.string.epg_only_apis_notice) }
    }

    @Test
    fun epgShowsTheRunningAndNextProgrammes() {
        loginDemo()
        MyEPGRefreshService.forceRefresh(ctx)
        // Waits until the guide has a programme airing now on the city news channel.
        waitUntil { db { getEPGProgram(System.currentTimeMillis() / 1000, "citynews.stub") } != null }
        val news = db { getCats(3, CONSTANTS.ORDER_CATEGORIES_DEFAULT) }.first { it.categoryName == "News" }
        // Opens the News category's info screen, passing the category as bundle extras.
        val act = Robolectric.buildActivity(TvsCategoryInfoActivity::class.java, Intent(ctx, TvsCategoryInfoActivity::class.java).putExtras(news.toBundle())).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.recycler_view)
        // Reads the programme name shown on each laid-out row.
        fun shown() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_program_name).text.toString() }
        // Half-hour programmes from an hour ago: the third is running (or the fourth, past a boundary).
        waitUntil { shown().map { it.substringBefore(" show") } == listOf("City News", "World News") }
        // The second row shows the programme running now on World News.
        val running = shown()[1]

        var guide: List<String>? = null
        LocalDb.getEPGPrograms(act, "worldnews.stub") { guide = it.map { p -> p.title } }
        waitUntil { guide != null }
        // The guide starts with the running programme, then the next one, one number higher. For
        // example, "World News show 3" is followed by "World News show 4".
        assertEquals(listOf(running, "World News show ${running.last().digitToInt() + 1}"), guide!!.take(2))
    }

    @Test
    fun sortOrdersNameTheEntitiesColumns() {
        loginDemo()
        val all = CONSTANTS.CATEGORY_ID_ALL
        // Z to A puts Sports before News before Kids.
        assertEquals(listOf("Sports", "News", "Kids"), db { getCats(3, CONSTANTS.ORDER_CATEGORIES_Z_TO_A) }.filter { !it.isMyCategory }.map { it.categoryName })
        // Each order constant sorts on its own column: number descending, name, date added or date
        // modified.
        assertEquals("Nature Kids", db { getTvs(all, CONSTANTS.ORDER_NUM_DESC) }[0].name)
        assertEquals("Cartoon Time", db { getTvs(all, CONSTANTS.ORDER_NAME_A_TO_Z) }[0].name)
        assertEquals("Office Days", db { getMovies(all, CONSTANTS.ORDER_ADDED_RECENT_FIRST) }[0].name)
        assertEquals("River Town", db { getSeries(all, CONSTANTS.ORDER_MODIFIED_RECENT_LAST) }[0].name)
        assertEquals("Coming Soon", db { getSeries(all, CONSTANTS.ORDER_ADDED_RECENT_FIRST) }[0].name)
        // Reflection reads `LocalDb`'s private static `instance` so the test can run raw SQL on
        // it.
        val room = LocalDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) as LocalDb
        // `categoryId` is matched as text ('1', '2'), and `fromCursor` turns the rows into
        // categories.
        val cats = db { Category.fromCursor(room.query("SELECT * FROM category WHERE type = ? AND categoryId IN ('1', '2')", arrayOf<Any?>(3))) }
        assertEquals(listOf("1", "2"), cats.map { it.categoryId }.sorted())
        // Converting null to a string and back gives null again.
        assertEquals(null, LiveTvStreamConverter.fromString(LiveTvStreamConverter.from(null)))
    }

    @Test
    fun myPlaylistsSwitchesOnTapAndEditsOnLongPress() {
        val other = Playlist(0, "Trial", "trial", "trial", stubs.baseUrl, "", 1)
        // "Trial" is inserted directly; the login after it makes "Demo" the current playlist.
        db { insert(other) }
        loginDemo()
        val act = Robolectric.buildActivity(MyPlaylistsActivity::class.java).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        // Both playlists are listed, and "Trial" is first.
        waitUntil { list.childCount == 2 }
        assertEquals("trial", list.getChildAt(0).findViewById<TextView>(R.id.tv_username).text.toString())
        // Adding offers both forms, and the options screen closes once one is picked
        act.findViewById<View>(R.id.btn_add).performClick()
        val add = shadowOf(act).nextStartedActivity
        assertEquals(LoginOptionsActivity::class.java.name, add.component?.className)
        val options = Robolectric.buildActivity(LoginOptionsActivity::class.java, add).setup().get()
        options.findViewById<View>(R.id.btn_url).performClick()
        assertEquals(AddUrlActivity::class.java.name, shadowOf(options).nextStartedActivity.component?.className)
        // Picking a form finishes the options screen.
        assertTrue(options.isFinishing)

        list.getChildAt(0).performClick()
        waitUntil { shadowOf(act).nextStartedActivity?.component?.className == SpActivity::class.java.name }
        // A tap on row 0 makes "Trial" current and opens `SpActivity`.
        assertEquals("Trial", db { getCurrentPlaylist() }!!.name)

        list.getChildAt(1).performLongClick()
        // Idling commits the sheet's fragment transaction before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = act.supportFragmentManager.fragments.filterIsInstance<MorePlaylistsSheet>().single()
        sheet.binding.btnEdit.performClick()
        val edit = shadowOf(act).nextStartedActivity
        assertEquals(AddApiActivity::class.java.name, edit.component?.className)

        val form = Robolectric.buildActivity(AddApiActivity::class.java, edit).setup().get()
        // The edit intent opens the form prefilled; the test waits for the saved username to
        // appear.
        waitUntil { form.findViewById<EditText>(R.id.et_username).text.toString() == "demo" }
        fill(form, R.id.et_name to "Renamed")
        // The edit renames the existing row instead of adding a new one.
        waitUntil { db { getPlaylists() }.map { it.name } == listOf("Trial", "Renamed") }

        // A tap between a new list and its layout finds no row, and does nothing
        val current = db { getCurrentPlaylist() }!!.name
        (list.adapter as PlaylistsAdapter).changeList(db { getPlaylists() })
        list.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(current, db { getCurrentPlaylist() }!!.name)
    }

    @Test
    fun deletingAPlaylistAsksFirst() {
        // A URL playlist with no username.
        db { insert(Playlist(0, "Old", "", "", "", "${stubs.baseUrl}/old.m3u", 2)) }
        val screen = Robolectric.buildActivity(MyPlaylistsActivity::class.java).setup()
        val act = screen.get()
        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.childCount == 1 }
        // For URL playlists the username field shows the URL.
        assertEquals("${stubs.baseUrl}/old.m3u", list.getChildAt(0).findViewById<TextView>(R.id.tv_username).text.toString())

        list.getChildAt(0).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        act.supportFragmentManager.fragments.filterIsInstance<MorePlaylistsSheet>().single().binding.btnDelete.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Delete first asks for confirmation; the row is still there.
        assertEquals(1, db { getPlaylists() }.size)
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        // The screen is recreated once the row is gone, and shows no playlist
        waitUntil { screen.get() !== act && screen.get().findViewById<RecyclerView>(R.id.recycler_view).childCount == 0 }
        // Confirming removes the only playlist.
        assertTrue(db { getPlaylists() }.isEmpty())
    }

    @Test
    fun playlistInfoShowsTheAccount() {
        // Set directly as the current playlist, without any database row.
        App.playlist = demo(1)
        val act = Robolectric.buildActivity(PlaylistInfoActivity::class.java).setup().get()
        // The panel's answer fills the fields, then hides the progress bar.
        waitUntil { act.findViewById<View>(R.id.progress_bar).visibility == View.INVISIBLE }
        assertEquals("Active", act.findViewById<TextView>(R.id.tv_status).text.toString())
        // Status and connection limit come from the stub panel's answer.
        assertEquals("2", act.findViewById<TextView>(R.id.tv_max_cons).text.toString())
        // The shown M3U8 address is the one `getM3U8Url` builds for the account.
        assertEquals(demo().getM3U8Url(), act.findViewById<TextView>(R.id.tv_m3u8_url).text.toString())
    }
}
