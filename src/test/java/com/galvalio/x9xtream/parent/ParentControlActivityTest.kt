package com.galvalio.x9xtream.parent

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.Playlist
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
    private val app = RuntimeEnvironment.getApplication()
    private val prefsX = PrefsX(app)

    @After
    fun tearDown() {
        App.playlist = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(cond: () -> Boolean) {
        repeat(250) { idle(); if (cond()) return; Thread.sleep(20) }
        fail("condition not met")
    }

    private fun <T> db(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun withoutParentEmailOnlyHelpAndSettingsPagesShow() {
        val controller = Robolectric.buildActivity(ParentControlActivity::class.java).setup()
        val act = controller.get()
        idle()
        val pager = act.binding.viewPager
        assertEquals(4, pager.currentItem)
        pager.currentItem = 0
        assertEquals(4, pager.currentItem)
        pager.currentItem = 3
        assertEquals(3, pager.currentItem)
        assertEquals(5, act.binding.tabLayout.tabCount)
        assertEquals(app.getString(R.string.help), act.binding.tabLayout.getTabAt(4)!!.text)

        // The settings page refuses an invalid email and opens the category pages on a valid one
        val page = act.supportFragmentManager.fragments.first { it is ParentSettingFragment }.requireView()
        val email = page.findViewById<EditText>(R.id.et_email)
        email.setText("not-an-email")
        page.findViewById<Button>(R.id.btn_email).performClick()
        assertEquals(app.getString(R.string.enter_valid_email), email.error.toString())
        assertEquals("", prefsX.parentEmail)
        email.setText("parent@example.org")
        page.findViewById<Button>(R.id.btn_email).performClick()
        assertEquals("parent@example.org", prefsX.parentEmail)
        pager.currentItem = 0
        assertEquals(0, pager.currentItem)

        // The pages take their adapters in their constructors: a recreated screen makes them anew
        val again = controller.recreate().get()
        idle()
        assertEquals(0, again.binding.viewPager.currentItem)
        assertEquals(5, again.binding.viewPager.adapter!!.count)
    }

    @Test
    fun toggledLockIsSavedAndCategoryLeavesTheTabs() {
        App.playlist = Playlist(1, "p", "user", "pass", "http://panel.test", "", 1, true)
        prefsX.parentEmail = "parent@example.org"
        val dao = LocalDb.dao(app)
        db { dao.deleteCats(3); dao.insertCats(listOf(Category().apply { categoryId = "10"; categoryName = "News"; type = 3 })) }

        val act = Robolectric.buildActivity(ParentControlActivity::class.java).setup().get()
        assertEquals(0, act.binding.viewPager.currentItem)
        idle()
        // Page 0 is the live TV categories' page
        val rv = act.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:0")!!.requireView() as RecyclerView
        waitFor { rv.adapter!!.itemCount == 5 }

        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        fun click(position: Int) = adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, position) }.itemView.performClick()

        click(4) // News, a category of the playlist
        waitFor { db { dao.getCatsParental(3).first { it.categoryId == "10" }.isLocked } }
        assertFalse(db { dao.getCats(3, CONSTANTS.ORDER_CATEGORIES_DEFAULT) }.any { it.categoryId == "10" })

        click(0) // "All", one of the user's own categories: kept in the settings
        assertFalse(prefsX.showCategory(Category.getKeyForPrefsNamed(3, App.playlist!!.key, CONSTANTS.CATEGORY_ID_ALL)))
        assertFalse(db { dao.getCats(3, CONSTANTS.ORDER_CATEGORIES_DEFAULT) }.any { it.categoryId == CONSTANTS.CATEGORY_ID_ALL })

        click(4) // unlocked again
        waitFor { db { dao.getCats(3, CONSTANTS.ORDER_CATEGORIES_DEFAULT) }.any { it.categoryId == "10" } }
        assertTrue(db { dao.getModifiedCategories() }.none { it.categoryId == "10" })
    }
}
