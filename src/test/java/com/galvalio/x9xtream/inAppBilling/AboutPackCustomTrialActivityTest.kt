/*
 * Walks the free trial screen through its three states, each read from a freshly opened activity:
 * the steps before a trial, on-trial after btnStartTrial, and finished once trialStartedAt lies
 * further back than TRIAL_MILLIS. Starting the trial sets isOnTrial in PrefsX and starts
 * SpActivity.
 */
package com.galvalio.x9xtream.inAppBilling

import android.view.View
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.start.SpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutPackCustomTrialActivityTest {
    private val prefsX = PrefsX(RuntimeEnvironment.getApplication())

    /** The visibility of the steps, on-trial and finished sections, in that order. */
    private fun shown(act: AboutPackCustomTrialActivity) =
        with(act.binding) { listOf(conSteps, conOnTrial, conTrialFished).map { it.visibility == View.VISIBLE } }

    private fun open() = Robolectric.buildActivity(AboutPackCustomTrialActivity::class.java).setup().get()

    @Test
    fun trialGoesFromStepsToOnTrialToFinished() {
        val act = open()
        assertEquals(listOf(true, false, false), shown(act))
        act.binding.btnStartTrial.performClick()
        assertTrue(prefsX.isOnTrial)
        assertEquals(SpActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)

        // A new activity is opened because the state is read from PrefsX when the screen is
        // created, not updated on the open one.
        assertEquals(listOf(false, true, false), shown(open()))

        // Moving the start back by TRIAL_MILLIS plus one second puts the current time past the
        // trial's end.
        prefsX.trialStartedAt = System.currentTimeMillis() - PrefsX.TRIAL_MILLIS - 1000
        assertEquals(listOf(false, false, true), shown(open()))
    }
}
