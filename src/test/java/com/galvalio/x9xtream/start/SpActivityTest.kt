/*
 * Robolectric tests for where the launcher screen goes next. Each call to launch clears the
 * playlists saved in the local database and saves the given ones. It then starts SpActivity and
 * polls until the activity starts its next screen, and the tests check that screen and the
 * playlist left in App.playlist. A last test clicks the two buttons of LoginOptionsActivity and
 * checks which form each one opens.
 */
package com.galvalio.x9xtream.start

import android.content.Intent
import android.os.Looper
import android.view.View
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.home.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpActivityTest {

    /** Starts the launcher with the given saved playlists; the screen it opens next. */
    private fun launch(vararg saved: Playlist): String? {
        val dao = LocalDb.dao(RuntimeEnvironment.getApplication())
        // Every stored playlist is deleted first, so rows left by an earlier test cannot change
        // the route. runBlocking waits for the Dispatchers.IO work, so the rows are in place
        // before the activity is built.
        runBlocking(Dispatchers.IO) { dao.getPlaylists().forEach { dao.delete(it) }; saved.forEach { dao.insert(it) } }
        val activity = Robolectric.buildActivity(SpActivity::class.java).setup().get()
        // The playlist is read on Dispatchers.IO, then nowProceed runs on the main looper.
        var next: Intent? = null
        // The loop idles the main looper and sleeps 20 ms between looks, which gives the
        // background read up to 10 seconds. If nothing starts in time, next stays null and the
        // method returns null instead of failing in the loop.
        val deadline = System.currentTimeMillis() + 10_000
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity ?: run { Thread.sleep(20); null }
        }
        // This check runs even after a timeout, so a launcher that never finishes fails here.
        assertTrue(activity.isFinishing)
        // Only the target class name is compared, so the intent's extras play no part in these
        // tests.
        return next?.component?.className
    }

    @Test
    fun noPlaylistOpensLoginOptions() {
        // Called with no arguments, launch leaves the playlist table empty.
        assertEquals(LoginOptionsActivity::class.java.name, launch())
        assertNull(App.playlist)
    }

    @Test
    fun currentPlaylistOpensHome() {
        // This is the only saved row, built with its last argument true, and its name Demo is what
        // App.playlist must hold afterwards.
        assertEquals(MainActivity::class.java.name, launch(Playlist(0, "Demo", "u", "p", "http://127.0.0.1", "", 1, true)))
        assertEquals("Demo", App.playlist?.name)
    }

    @Test
    fun loginOptionsOpenTheApiAndUrlForms() {
        val activity = Robolectric.buildActivity(LoginOptionsActivity::class.java).setup().get()
        // nextStartedActivity takes each intent off Robolectric's queue, so the second check sees
        // only the intent from the second click.
        activity.findViewById<View>(R.id.btn_apis).performClick()
        assertEquals(AddApiActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.findViewById<View>(R.id.btn_url).performClick()
        assertEquals(AddUrlActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
