/*
 * Holds process-wide state for the screens and sets it up at launch. onCreate creates the shared
 * PrefsX and, on Android O and later, the low-importance CHANNEL_DOWNLOADS notification channel.
 * The companion keeps the logged-in playlist and LiveData flags that observers can watch while
 * content refreshes.
 */
package com.galvalio.x9xtream

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.galvalio.x9xtream.database.Playlist

class App : Application() {

    companion object {
        const val CHANNEL_DOWNLOADS = "downloads"

        /**
         * The logged-in playlist, set by PlaylistDbHelper.login and by SpActivity from the database.
         */
        var playlist: Playlist? = null
        /**
         * Null until onCreate runs. BaseActivity.prefsX creates one and stores it here if it still
         * finds null.
         */
        var prefsX: PrefsX? = null

        /**
         * True while MyRefreshService refreshes that part of the playlist's content.
         */
        val refreshingTvs = MutableLiveData(false)
        val refreshingMovies = MutableLiveData(false)
        val refreshingSeries = MutableLiveData(false)
    }

    override fun onCreate() {
        super.onCreate()
        prefsX = PrefsX(this)
        // Notification channels exist only from API 26, so earlier versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_DOWNLOADS, getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW)
            )
        }
    }
}
