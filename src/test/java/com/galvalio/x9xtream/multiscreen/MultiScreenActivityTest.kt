/*
 * Drives the multi-screen flow: ChooseMultiScreenActivity starts MultiScreenActivity with a
 * "choice" extra that sets how many panes exist, each pane's add button starts PickActivity for a
 * result, and the returned channel plays in that pane's slot of players. Channels come from
 * LocalDb, seeded per test through replaceTvs. Panel playlists build play URLs through
 * getTVPlayUrl, while M3U playlists play the channel's itemUrl. The first test also drives the
 * lifecycle through the activity controller to check that panes pause and resume together.
 */
package com.galvalio.x9xtream.multiscreen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.home.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MultiScreenActivityTest {
    private val ctx get() = RuntimeEnvironment.getApplication() as App

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike waitFor in the info tests, idles first and checks afterwards, returning as soon as
     * the condition holds and throwing after 10 seconds.
     */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * num equals the id and the name is "Ch " plus the id, so a channel row reads, for example, "8
     * - Ch 8".
     */
    private fun channel(id: Int, cat: String) = LiveTvStream().apply {
        streamId = id; num = id; name = "Ch $id"; categoryId = cat; itemUrl = "http://localhost/live/$id.ts"
    }

    /**
     * Returns the controller rather than the activity so a test can drive the lifecycle; choices 1
     * to 5 click the button at index choice - 1, and the started intent must carry that same
     * choice.
     */
    private fun openChoice(choice: Int): ActivityController<MultiScreenActivity> {
        val chooser = Robolectric.buildActivity(ChooseMultiScreenActivity::class.java).setup().get()
        chooser.findViewById<View>(listOf(R.id.btn_multi_1, R.id.btn_multi_2, R.id.btn_multi_3, R.id.btn_multi_4,
            R.id.btn_multi_5)[choice - 1])!!.performClick()
        val intent = shadowOf(chooser).nextStartedActivity
        assertEquals(choice, intent.getIntExtra("choice", 0))
        return Robolectric.buildActivity(MultiScreenActivity::class.java, intent).setup()
    }

    /**
     * Searches only rows currently attached to the list, matching on tv_name text, and returns
     * null while the wanted row is not laid out yet.
     */
    private fun row(rv: RecyclerView, text: String): View? = (0 until rv.childCount).map { rv.getChildAt(it) }
        .find { it.findViewById<TextView>(R.id.tv_name)?.text?.toString() == text }

    /** Picks, in PickActivity, the named channel of the named category. */
    private fun pick(request: Intent, category: String, channel: String): Intent {
        val pick = Robolectric.buildActivity(PickActivity::class.java, request).setup().get()
        val rvCats = pick.binding.rvCats
        waitUntil { row(rvCats, category) != null }
        row(rvCats, category)!!.performClick()
        val rvChannels: RecyclerView = pick.binding.rvChannels
        // Each category holds two channels, so a count of 2 together with the wanted row means the
        // chosen category's channels have replaced the list.
        waitUntil { rvChannels.adapter!!.itemCount == 2 && row(rvChannels, channel) != null }
        row(rvChannels, channel)!!.performClick()
        // Picking must finish the picker with RESULT_OK; the result intent returned is what the
        // test hands back to MultiScreenActivity.
        assertTrue(pick.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        return shadowOf(pick).resultIntent
    }

    @Test
    fun eachPaneOfTheLayoutPlaysItsOwnPickedChannel() {
        val api = Playlist(1, "p", "u", "pw", "http://localhost", "", 1, true)
        App.playlist = api
        // The seed is written on the IO dispatcher and awaited, so the picker finds both
        // categories and their four channels.
        runBlocking(Dispatchers.IO) {
            LocalDb.dao(ctx).replaceTvs(listOf(Category().apply { categoryId = "5"; categoryName = "News" },
                Category().apply { categoryId = "6"; categoryName = "Sport" }),
                listOf(channel(1, "5"), channel(2, "5"), channel(7, "6"), channel(8, "6")))
        }
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_multiscreen).performClick()
        assertEquals(ChooseMultiScreenActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Choice 2 gives exactly two panes: player_view_2 exists and player_view_3 does not.
        val screen = openChoice(2)
        val act = screen.get()
        assertNotNull(act.findViewById(R.id.player_view_2))
        assertNull(act.findViewById(R.id.player_view_3))

        act.findViewById<View>(R.id.iv_add_player2)!!.performClick()
        val request = shadowOf(act).nextStartedActivityForResult
        assertEquals(PickActivity::class.java.name, request.intent.component!!.className)
        // receiveResult plays the part of the system returning the picker's result; pane 2
        // corresponds to index 1 of players.
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, pick(request.intent, "Sport", "8 - Ch 8"))
        idle()
        // For a panel playlist the URL is built by getTVPlayUrl from stream id "8", not taken from
        // the channel's itemUrl; once it plays, the pane hides its add button while pane 1 stays
        // empty.
        assertEquals(api.getTVPlayUrl(App.prefsX!!, "8"), act.players[1]!!.media!!.uri.toString())
        assertTrue(act.players[1]!!.isPlaying)
        assertEquals(View.GONE, act.findViewById<View>(R.id.iv_add_player2)!!.visibility)
        assertNull(act.players[0])

        // Backing out of the picker leaves the pane as it was.
        act.findViewById<View>(R.id.iv_add_player1)!!.performClick()
        // A cancelled result with no data intent must leave pane 1 without a player and its add
        // button visible.
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertNull(act.players[0])
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.iv_add_player1)!!.visibility)

        act.findViewById<View>(R.id.iv_add_player1)!!.performClick()
        val second = shadowOf(act).nextStartedActivityForResult.intent
        shadowOf(act).receiveResult(second, Activity.RESULT_OK, pick(second, "News", "1 - Ch 1"))
        idle()
        assertEquals(api.getTVPlayUrl(App.prefsX!!, "1"), act.players[0]!!.media!!.uri.toString())
        // Filling pane 1 leaves pane 2 on the channel it already had.
        assertEquals(api.getTVPlayUrl(App.prefsX!!, "8"), act.players[1]!!.media!!.uri.toString())

        // Hidden, the panes pause; shown again, both play.
        screen.pause().stop()
        assertTrue(act.players.filterNotNull().none { it.isPlaying })
        screen.restart().resume()
        assertTrue(act.players.filterNotNull().all { it.isPlaying && it.vlcVout.areViewsAttached() })
    }

    @Test
    fun aChannelRowLeftFromTheCategoryBeforePicksNothing() {
        App.playlist = Playlist(1, "p", "u", "pw", "http://localhost", "", 1, true)
        runBlocking(Dispatchers.IO) {
            LocalDb.dao(ctx).replaceTvs(listOf(Category().apply { categoryId = "5"; categoryName = "News" },
                Category().apply { categoryId = "6"; categoryName = "Sport" }),
                listOf(channel(1, "5"), channel(2, "5"), channel(7, "6"), channel(8, "6")))
        }
        // Built without a request intent, since only the picker's own handling of rows is checked.
        val pick = Robolectric.buildActivity(PickActivity::class.java).setup().get()
        val rvCats = pick.binding.rvCats
        val rvChannels = pick.binding.rvChannels
        waitUntil { row(rvCats, "Sport") != null }
        row(rvCats, "Sport")!!.performClick()
        waitUntil { row(rvChannels, "8 - Ch 8") != null }
        val stale = row(rvChannels, "8 - Ch 8")!!
        row(rvCats, "News")!!.performClick()
        waitUntil { row(rvChannels, "2 - Ch 2") != null }
        // A row view kept from the Sport list is clicked after News has replaced the channels; it
        // must pick nothing, so the picker stays open.
        stale.performClick()
        assertFalse(pick.isFinishing)
    }

    @Test
    fun m3uChannelsPlayTheirOwnUrlAndFiveLayoutsHaveTheirPanes() {
        // An M3U playlist, type 2, with no panel credentials.
        App.playlist = Playlist(2, "m", "", "", "", "http://localhost/list.m3u", 2, true)
        // Choices 1 to 5 give 1, 2, 3, 4 and 4 panes, so the fifth layout also has four.
        assertEquals(listOf(1, 2, 3, 4, 4), (1..5).map { choice ->
            val act = openChoice(choice).get()
            listOf(R.id.player_view_1, R.id.player_view_2, R.id.player_view_3, R.id.player_view_4).count { act.findViewById<View>(it) != null }
        })
        val act = openChoice(4).get()
        act.findViewById<View>(R.id.iv_add_player4)!!.performClick()
        // The result is built straight from a channel's bundle without going through the picker;
        // with an M3U playlist, pane 4, index 3 of players, plays that channel's itemUrl
        // unchanged.
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtras(channel(3, "5").toBundle()))
        idle()
        assertEquals("http://localhost/live/3.ts", act.players[3]!!.media!!.uri.toString())
    }
}
