/*
 * Checks that the activation-by-device-id screen shows the device id and, when the activation
 * service configured through StubServers refuses, shows the failed toast and stays open with no
 * premium flag and no navigation.
 */
package com.galvalio.x9xtream.inAppBilling

import android.os.Looper
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.stubs.StubServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutPackCustomActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefsX = PrefsX(app)
    /**
     * Starts the servers when the test class is instantiated and points PrefsX at them so the
     * screen's request reaches them; tearDown stops them.
     */
    private val servers = StubServers.start().also { it.configure(prefsX) }

    @After
    fun tearDown() = servers.stop()

    @Test
    fun refusedActivationKeepsTheUserOnTheScreen() {
        val act = Robolectric.buildActivity(AboutPackCustomActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.device_id, prefsX.myDeviceID), act.binding.tvDeviceId.text.toString())
        // The answer arrives off the main thread, so the loop idles the main looper and sleeps 20
        // ms up to 250 times, about five seconds, treating the first toast as the outcome; no
        // toast by then fails the test.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getLatestToast() != null) {
                assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast())
                assertFalse(prefsX.isPremiumUser)
                assertFalse(act.isFinishing)
                assertNull(shadowOf(act).nextStartedActivity)
                return
            }
            Thread.sleep(20)
        }
        fail("the activation service was not asked")
    }
}
