/*
 * Offers two ways to add a playlist, each opening its own form screen, and on Android 13 or later
 * asks for the notification permission. When the intent extra launchedFromPlaylists is true,
 * picking either form also finishes this screen, so it does not stay in the back stack behind the
 * form. The permission request runs each time the activity is created. If the user refuses, a
 * toast repeats the reason.
 */
package com.galvalio.x9xtream.start

import android.Manifest
import android.os.Build
import android.os.Bundle
import com.bumptech.glide.Glide
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.databinding.ActivityLoginOptionsBinding
import com.galvalio.x9xtream.fullscreen
import com.galvalio.x9xtream.infoToast
import com.galvalio.x9xtream.startAct
import com.permissionx.guolindev.PermissionX

class LoginOptionsActivity : BaseActivity() {
    private lateinit var binding: ActivityLoginOptionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginOptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        fullscreen()
        // Defaults to false, so a plain launch keeps this screen underneath whichever form is
        // opened.
        val launchedFromPlaylists = intent.getBooleanExtra("launchedFromPlaylists", false)

        Glide.with(this)
            .load(R.drawable.logo_white)
            .into(
              binding.imageView
            )


        binding.btnApis.setOnClickListener {
            startAct(AddApiActivity::class.java)
            // The form is started first and this screen is finished afterwards, so there is always
            // an activity on screen during the switch.
            if (launchedFromPlaylists) finish()
        }

        binding.btnUrl.setOnClickListener {
            startAct(AddUrlActivity::class.java)
            if (launchedFromPlaylists) finish()
        }


        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permsNeeded = getString(R.string.perms_necessary_notifs)
            PermissionX.init(this)
                .permissions(Manifest.permission.POST_NOTIFICATIONS)
                .onExplainRequestReason { scope, deniedList ->
                    val okText = getString(R.string.ok)
                    val cancelText = getString(R.string.cancel)
                    // Shown while the denied permission can still be requested again, explaining
                    // why notifications are needed.
                    scope.showRequestReasonDialog(deniedList,permsNeeded, okText,cancelText)
                }
                .onForwardToSettings { scope, deniedList ->
                    val settingsExplanation = getString(R.string.grant_manually_perms_notifs)
                    val okText = getString(R.string.ok)
                    val cancelText = getString(R.string.cancel)
                    // Shown once further prompts are blocked, asking the user to grant the
                    // permission manually in system settings.
                    scope.showForwardToSettingsDialog(deniedList, settingsExplanation,okText, cancelText)
                }
                .request { allGranted, _, _ ->
                    if (!allGranted) {
                        // The result can arrive when the screen is no longer active, so the toast
                        // is guarded and any exception it throws is swallowed. A denial therefore
                        // never stops the screen from working.
                        if (isMyActivityRunning()) {
                            try {
                                infoToast(permsNeeded)
                            } catch (_: Exception) {
                            }
                        }

                    }
                }
        }
    }

}
