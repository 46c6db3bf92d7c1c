/*
 * Robolectric tests drive the parental-control screen and check what it changes on the home
 * screen's live TV tab and in the stored settings. `idle` runs the paused main looper, and
 * `waitFor` repeats it until a condition holds. `db` blocks the test on IO-dispatched database
 * work. The first test covers the pages that a parent email unlocks. The second logs in against
 * `StubServers`, then locks and unlocks categories through `tapLock`, reading the result through
 * `tab()` before and after `refresh()`. `App.playlist` is shared static state, so `tearDown`
 * clears it after every test.
 */
package com.galvalio.x9xtream.parent

import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.MyModificationsHelper
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.PlaylistDbHelper
import com.galvalio.x9xtream.home.MainActivity
import com.galvalio.x9xtream.services.MyRefreshService
import com.galvalio.x9xtream.stubs.StubServers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParentControlActivityTest {
    /**
     * Both are built once per test instance; `prefsX` reads and writes the same stored settings
     * the activities use, such as `parentEmail`.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefsX = PrefsX(app)

    @After
    fun tearDown() {
        // `login` sets this static, so clearing it stops one test's playlist from leaking into the
        // next test.
        App.playlist = null
    }

    /**
     * Runs every task queued on Robolectric's paused main looper, so posted UI work lands before
     * the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(cond: () -> Boolean) {
        // Polls up to 250 times with a 20 ms sleep between tries, about five seconds plus idle
        // time, and returns as soon as `cond` is true.
        repeat(250) { idle(); if (cond()) return; Thread.sleep(20) }
        fail("condition not met")
    }

    /**
     * `runBlocking` on `Dispatchers.IO` keeps database calls off the main thread while the test
     * still waits for their result.
     */
    private fun <T> db(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun withoutParentEmailOnlyHelpAndSettingsPagesShow() {
        val controller = Robolectric.buildActivity(ParentControlActivity::class.java).setup()
        val act = controller.get()
        idle()
        val pager = act.binding.viewPager
        // With no parent email the pager opens on index 4, the help tab. A jump to 0 is refused
        // and stays at 4, but 3, the settings page, is allowed.
        assertEquals(4, pager.currentItem)
        pager.currentItem = 0
        assertEquals(4, pager.currentItem)
        pager.currentItem = 3
        assertEquals(3, pager.currentItem)
        // All five tabs stay in the tab layout even while the category pages are closed.
        assertEquals(5, act.binding.tabLayout.tabCount)
        assertEquals(app.getString(R.string.help), act.binding.tabLayout.getTabAt(4)!!.text)

        // The settings page refuses an invalid email and opens the category pages on a valid one
        val page = act.supportFragmentManager.fragments.first { it is ParentSettingFragment }.requireView()
        // An address without an @ form gets the error on the field and leaves `parentEmail` empty.
        val email = page.findViewById<EditText>(R.id.et_email)
        email.setText("not-an-email")
        page.findViewById<Button>(R.id.btn_email).performClick()
        assertEquals(app.getString(R.string.enter_valid_email), email.error.toString())
        assertEquals("", prefsX.parentEmail)
        email.setText("parent@example.org")
        page.findViewById<Button>(R.id.btn_email).performClick()
        assertEquals("parent@example.org", prefsX.parentEmail)
        // Once a valid address is saved, page 0 can be reached.
        pager.currentItem = 0
        assertEquals(0, pager.currentItem)

        // The pages take their adapters in their constructors: a recreated screen makes them anew
        val again = controller.recreate().get()
        idle()
        // After recreation the pager reports page 0 and still holds all five pages.
        assertEquals(0, again.binding.viewPager.currentItem)
        assertEquals(5, again.binding.viewPager.adapter!!.count)
    }

    /** The category names the live TV tab of a new home screen shows. */
    private fun tab(): List<String> {
        // A fresh `MainActivity` on each call, so the tab reflects the data as it stands now.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.btmNav.selectedItemId = R.id.item_tvs
        idle()
        val rv = home.findViewById<RecyclerView>(R.id.recycler_view)
        // The list fills asynchronously, so the check waits until the adapter has at least one
        // item.
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        // A `RecyclerView` only creates child views during measure and layout. The exact 100,000
        // px height lets every row fit, so `childCount` covers all items, not just a screenful.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 100_000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    /** Refreshes the content from the panel and waits for the refresh's broadcast. */
    private fun refresh() {
        // Expects exactly one more `ACTION_REFRESH` broadcast than already exists. For example,
        // with 2 earlier broadcasts it waits for the third.
        val done = shadowOf(app).broadcastIntents.count { it.action == CONSTANTS.ACTION_REFRESH } + 1
        MyRefreshService.forceRefresh(app)
        waitFor { shadowOf(app).broadcastIntents.count { it.action == CONSTANTS.ACTION_REFRESH } == done }
    }

    /** Opens parental control on its live TV page and taps the named category's row. */
    private fun tapLock(name: String) {
        val act = Robolectric.buildActivity(ParentControlActivity::class.java).setup().get()
        idle()
        // `FragmentPagerAdapter` tags its pages as "android:switcher:<pager id>:<position>", so
        // position 0 gives the live TV page, whose root view is the list.
        val rv = act.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:0")!!.requireView() as RecyclerView
        // The live TV page lists 7 rows once the stub data has loaded.
        waitFor { rv.adapter!!.itemCount == 7 }
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        (0 until 7).map { adapter.createViewHolder(rv, 0).also { h -> adapter.bindViewHolder(h, it) }.itemView }
            .first { it.findViewById<TextView>(R.id.tv_name).text == name }.performClick()
    }

    @Test
    fun lockedCategoryLeavesItsTabAndComesBackWhenUnlockedAlsoAfterARefresh() {
        // The stubs are configured into `App.prefsX`, and `finally` stops them even when an
        // assertion fails.
        val stubs = StubServers.start().also { it.configure(App.prefsX!!) }
        try {
            val dao = LocalDb.dao(app)
            // Starts from no playlists and no live TV rows, so only this login's data is shown.
            db { dao.getPlaylists().forEach { dao.delete(it) }; dao.replaceTvs(emptyList(), emptyList()) }
            PlaylistDbHelper.login(app, Playlist(0, "Demo", "demo", "secret", stubs.baseUrl, "", 1)) {}
            // `login` saves in the background, so this polls until a current playlist exists.
            waitFor { db { dao.getCurrentPlaylist() } != null }
            refresh()
            assertTrue("News" in tab())
            // Setting the email opens the category pages that `tapLock` uses.
            prefsX.parentEmail = "parent@example.org"

            // A tap on a row toggles that category's lock.
            tapLock("News")
            // The lock is kept in the database and in the playlist's file that a refresh restores from
            val saved = File(app.filesDir, "${App.playlist!!.key}_${MyModificationsHelper.CATEGORIES_MODIFIED_FILE_POSTFIX}")
            waitFor { saved.exists() && "News" in saved.readText() }
            assertFalse("News" in tab())
            refresh()
            assertFalse("News" in tab())

            tapLock("All") // one of the user's own categories: kept in the settings
            // A lock on "All" is a settings flag keyed by type 3, the playlist key and the
            // all-category id; `showCategory` returning false means hidden.
            assertFalse(prefsX.showCategory(Category.getKeyForPrefsNamed(3, App.playlist!!.key, CONSTANTS.CATEGORY_ID_ALL)))
            assertFalse("All" in tab())

            tapLock("News")
            // The second tap on "News" unlocks it, which removes it from the saved file.
            waitFor { "News" !in saved.readText() }
            assertTrue("News" in tab())
            refresh()
            assertTrue("News" in tab())
        } finally {
            stubs.stop()
        }
    }
}
