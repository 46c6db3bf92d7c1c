package com.galvalio.x9xtream.start

import android.content.Intent
import android.os.Looper
import android.view.View
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.LocalDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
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

    @Test
    fun noPlaylistOpensLoginOptions() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking { withContext(Dispatchers.IO) { LocalDb.dao(app).getPlaylists().forEach { LocalDb.dao(app).delete(it) } } }

        val activity = Robolectric.buildActivity(SpActivity::class.java).setup().get()
        // The playlist is read on Dispatchers.IO, then nowProceed runs on the main looper.
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity ?: run { Thread.sleep(20); null }
        }

        assertEquals(LoginOptionsActivity::class.java.name, next?.component?.className)
        assertNull(App.playlist)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loginOptionsOpenTheApiAndUrlForms() {
        val activity = Robolectric.buildActivity(LoginOptionsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_apis).performClick()
        assertEquals(AddApiActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.findViewById<View>(R.id.btn_url).performClick()
        assertEquals(AddUrlActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
