/*
 * Robolectric tests for the live channel player. channel builds three LiveTvStream entries in
 * category 5. open passes them to TVPlayerActivity.playChannel from a plain host activity and
 * builds the player from the intent that was queued. Each test first sets App.playlist to the api
 * playlist or the m3u one, and that choice changes the URL the player plays. The tests cover
 * stepping past both ends of the list, a list too large for an intent, the EPG guide with and
 * without programmes, and a channel picked from another category in the channels dialog.
 */
package com.galvalio.x9xtream.vionPlayer

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.EPGProgram
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TVPlayerActivityTest {
    /**
     * Read on every access, so it always gives the application Robolectric made for the current
     * test.
     */
    private val ctx get() = RuntimeEnvironment.getApplication() as App
    private val api = Playlist(1, "p", "u", "pw", "http://localhost", "", 1, true)
    private val m3u = Playlist(2, "m", "", "", "", "http://localhost/list.m3u", 2, true)

    /**
     * streamId, num and name all come from id, so channel(8) shows as "8 - Ch 8". Its EPG channel
     * id is ch8, and its category is 5 unless cat says otherwise.
     */
    private fun channel(id: Int, cat: String = "5") = LiveTvStream().apply {
        streamId = id; num = id; name = "Ch $id"; categoryId = cat; epgChannelId = "ch$id"
        itemUrl = "http://localhost/live/$id.ts"
    }
    private val channels = arrayListOf(channel(1), channel(2), channel(3))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The screen the launchers are called from. */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * The looper is idled before each check, so a condition that pending callbacks fulfil passes
     * without a sleep. It fails with AssertionError after 10 seconds.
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

    /** The row showing text, once the list is laid out tall enough for every row. */
    private fun RecyclerView.row(text: String): View {
        // The list is 100,000 pixels tall so that every row is bound at once and first can find a
        // row anywhere in it. first throws when no row's tv_name equals text.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 100_000)
        return (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name).text.toString() == text }
    }

    private fun open(position: Int): TVPlayerActivity {
        TVPlayerActivity.playChannel(host, channels, position)
        val act = Robolectric.buildActivity(TVPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        return act
    }

    @Test
    fun nextAndPreviousStopAtTheEndsOfTheList() {
        App.playlist = api
        // Position 2 is the last of the three channels, so Next has nowhere to go.
        val act = open(2)
        val c = act.binding.includedController
        assertEquals("http://localhost/u/pw/3", act.url)
        assertTrue(act.mediaPlayer!!.isPlaying)
        c.btnNext.performClick(); idle()
        assertEquals(2, act.position)
        assertEquals(act.getString(R.string.last_item), ShadowToast.getTextOfLatestToast())
        // Two Prev clicks move from position 2 to position 0, the first channel.
        c.btnPrev.performClick(); c.btnPrev.performClick(); idle()
        assertEquals("http://localhost/u/pw/1", act.url)
        assertEquals("1 - Ch 1", c.tvTitle.text.toString())
        // A third Prev at position 0 does not wrap around: the position stays 0 and the first_item
        // toast shows.
        c.btnPrev.performClick(); idle()
        assertEquals(0, act.position)
        assertEquals(act.getString(R.string.first_item), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun listTooBigForAnIntentReachesThePlayerThroughSetBigList() {
        App.playlist = m3u
        val started = ArrayList<Intent>()
        // This context throws for any intent that carries ep_list, the way sending a list that is
        // too large fails, and records every other intent.
        val context = object : ContextWrapper(ctx) {
            override fun startActivity(intent: Intent) {
                if (intent.hasExtra("ep_list")) throw RuntimeException("TransactionTooLargeException")
                started.add(intent)
            }
        }
        TVPlayerActivity.playChannel(context, channels, 1)
        // single() fails unless exactly one start got through, and that start must lack ep_list.
        val intent = started.single()
        assertTrue(intent.getBooleanExtra(TVPlayerActivity.KEY_IS_BIG_LIST, false))
        assertFalse(intent.hasExtra("ep_list"))
        // The player ends up with all 3 channels although the intent carried none. With the m3u
        // playlist, position 1 plays channel 2's itemUrl, live/2.ts.
        val act = Robolectric.buildActivity(TVPlayerActivity::class.java, intent).setup().get()
        idle()
        assertEquals(3, act.list.size)
        assertEquals("http://localhost/live/2.ts", act.url)
        assertTrue(act.mediaPlayer!!.isPlaying)
    }

    @Test
    fun guideShowsTheChannelsProgramsOrTheEmptyMessage() {
        App.playlist = api
        runBlocking(Dispatchers.IO) {
            LocalDb.dao(ctx).replaceEPGPrograms(listOf(EPGProgram().apply {
                // Start and stop are in seconds, hence the division by 1000. The programme belongs
                // to ch2, which is channel 2's EPG id, and runs for the next hour.
                channelId = "ch2"; title = "Evening News"; start = System.currentTimeMillis() / 1000; stop = start + 3600
            }))
        }
        // Position 0 is channel 1, whose EPG id ch1 has no programmes, so the first guide shows
        // the empty message.
        val act = open(0)
        fun guide(): EPGDialog {
            act.binding.includedController.btnEpg.performClick()
            waitUntil { act.supportFragmentManager.findFragmentByTag("epg") != null }
            return act.supportFragmentManager.findFragmentByTag("epg") as EPGDialog
        }
        val empty = guide()
        assertTrue(empty.list.isEmpty())
        assertEquals(View.VISIBLE, empty.binding.emptyListMessageContainer.visibility)
        // dismissNow removes the fragment at once, so the next lookup by the epg tag finds the new
        // guide and not this one.
        empty.dismissNow()
        // Next moves to channel 2, the channel that has the programme.
        act.binding.includedController.btnNext.performClick()
        val second = guide()
        assertEquals(listOf("Evening News"), second.list.map { it.title })
        assertEquals(View.GONE, second.binding.emptyListMessageContainer.visibility)
        // Times print the year, not the pattern's letters.
        val row = second.binding.recyclerView.let { rv -> rv.adapter!!.createViewHolder(rv, 0).also { rv.adapter!!.bindViewHolder(it, 0) } }
        // The pattern needs a comma, a space, four digits and a space, so the start time must
        // print a four-digit year.
        assertTrue(Regex(", \\d{4} ").containsMatchIn(row.itemView.findViewById<TextView>(R.id.tv_time_start).text))
    }

    @Test
    fun channelPickedInTheListPlays() {
        App.playlist = api
        runBlocking(Dispatchers.IO) {
            // Category 5 (News) holds the three test channels, and category 6 (Sport) holds
            // channels 7 and 8.
            LocalDb.dao(ctx).replaceTvs(listOf(Category().apply { categoryId = "5"; categoryName = "News" },
                Category().apply { categoryId = "6"; categoryName = "Sport" }),
                channels + listOf(channel(7, "6"), channel(8, "6")))
        }
        // Position 1 is channel 2, which is in category 5.
        val act = open(1)
        act.binding.includedController.btnList.performClick()
        idle()
        val dialog = act.supportFragmentManager.findFragmentByTag("channels") as ChannelsDialog
        // The current channel's category opens with its channels.
        waitUntil { dialog.binding.rvChannels.adapter!!.itemCount == 3 }
        dialog.binding.rvCats.row("Sport").performClick()
        waitUntil { dialog.binding.rvChannels.adapter!!.itemCount == 2 }
        dialog.binding.rvChannels.row("8 - Ch 8").performClick()
        idle()
        assertEquals("http://localhost/u/pw/8", act.url)
        // After the pick, the player's list is the two Sport channels, not the three it was opened
        // with.
        assertEquals(2, act.list.size)
        act.binding.includedController.btnPrev.performClick()
        // The URL is checked without idling, so the switch to channel 7 happens inside the click.
        assertEquals("http://localhost/u/pw/7", act.url)
    }
}
