/*
 * Shows the device id used for activation and leaves for SpActivity once activation has granted
 * premium. onCreate fills in the id and runs checkActivation, and the Refresh button reruns it;
 * when onCheckedActivation runs with either premium flag set, SpActivity opens and finishAffinity
 * clears the task.
 */
package com.galvalio.x9xtream.inAppBilling

import android.graphics.Color
import android.os.Bundle
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.databinding.ActivityAboutPackCustomBinding
import com.galvalio.x9xtream.start.SpActivity

class AboutPackCustomActivity : BaseActivity() {

    lateinit var binding: ActivityAboutPackCustomBinding

    override fun onCheckedActivation() {
        super.onCheckedActivation()
        // Either the subscription flag or the lifetime flag is enough to leave this screen.
        if (prefsX.isPremiumUser || prefsX.isLifetimePremiumUser) {
            SpActivity.launch(this)
            finishAffinity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutPackCustomBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = Color.BLACK
        binding.apply {
            tvDeviceId.text = getString(R.string.device_id, prefsX.myDeviceID)
            btnBack.setOnClickListener { onBackPressed() }
            btnRefresh.setOnClickListener { checkActivation() }
        }
        checkActivation()
    }
}
