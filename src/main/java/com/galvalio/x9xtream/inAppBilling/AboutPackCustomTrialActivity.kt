/*
 * Offers a trial and shows which trial panel applies. Starting the trial stores the current time
 * in trialStartedAt and opens SpActivity without finishing this screen. A trialStartedAt of 0
 * means no trial has started, so the steps panel is shown; otherwise the finished panel appears
 * once isOnTrial is false, and conOnTrial appears whenever isOnTrial is true.
 */
package com.galvalio.x9xtream.inAppBilling

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.databinding.ActivityAboutPackCustomTrialBinding
import com.galvalio.x9xtream.start.SpActivity

class AboutPackCustomTrialActivity : BaseActivity() {
    lateinit var binding: ActivityAboutPackCustomTrialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutPackCustomTrialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = Color.BLACK
        binding.apply {
            btnBack.setOnClickListener { onBackPressed() }
            btnStartTrial.setOnClickListener {
                prefsX.trialStartedAt = System.currentTimeMillis()

                SpActivity.launch(this@AboutPackCustomTrialActivity)
            }
            if (prefsX.isOnTrial) conOnTrial.visibility = View.VISIBLE
            if (prefsX.trialStartedAt == 0L) conSteps.visibility = View.VISIBLE
            else if (!prefsX.isOnTrial) conTrialFished.visibility = View.VISIBLE
        }
    }
}
