package com.galvalio.x9xtream.start

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.database.PlaylistDbHelper
import com.galvalio.x9xtream.databinding.ActivitySpBinding
import com.galvalio.x9xtream.home.MainActivity

class SpActivity : BaseActivity() {

    private lateinit var binding: ActivitySpBinding

    companion object {
        /** Starts the app's flow again in a new task, after a login or a purchase. */
        fun launch(context: Context) {
            context.startActivity(
                Intent(context, SpActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        PlaylistDbHelper.getCurrentPlaylist(this) {
            App.playlist = it
            nowProceed()
        }
    }

    /** The home screen with a current playlist, the playlist choice without one. */
    fun nowProceed() {
        startActivity(Intent(this, if (App.playlist != null) MainActivity::class.java else LoginOptionsActivity::class.java))
        finish()
    }
}
