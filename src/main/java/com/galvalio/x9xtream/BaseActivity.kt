package com.galvalio.x9xtream

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.galvalio.x9xtream.database.DatabaseDAO
import com.galvalio.x9xtream.database.IptvUser
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.retrofit.RetrofitClient
import com.google.gson.Gson
import com.google.gson.JsonParser

open class BaseActivity : AppCompatActivity() {

    val prefsX: PrefsX by lazy { App.prefsX ?: PrefsX(this).also { App.prefsX = it } }

    /** The logged-in playlist; a placeholder with id -1 when there is none. */
    val playlist: Playlist get() = App.playlist ?: Playlist(-1, "", "", "", "", "", 0, true)

    val dao: DatabaseDAO by lazy { LocalDb.dao(this) }
    val handler = Handler(Looper.getMainLooper())
    var isPaused = false
    var isStopped = false

    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = refresh()
    }

    /** Screens that show content refresh it here, when asked and on CONSTANTS.ACTION_REFRESH. */
    open fun refresh() {}

    /** Forms that can be filled from a saved playlist are laid out again here once filled. */
    open fun populate() {}
    open fun getDNS(): String = ""
    open fun getDNSName(): String = ""

    private val screenOfflineSheet by lazy { OfflineSheet() }

    /** The sheet shown when the device is offline, one per screen; null shows none. */
    open fun getOfflineSheet(): OfflineSheet? = screenOfflineSheet

    /** Called after checkActivation has asked the activation service. */
    open fun onCheckedActivation() {}

    /** Draws behind the status bar; onInsets gets the bars' insets to lay the screen out. */
    fun drawStatus() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        val root = (findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets -> onInsets(v, insets) }
    }

    open fun onInsets(root: View, windowInset: WindowInsetsCompat): WindowInsetsCompat {
        val bars = windowInset.getInsets(WindowInsetsCompat.Type.systemBars())
        root.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    fun isMyActivityRunning(): Boolean = !isFinishing && !isDestroyed

    fun isLand(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Checks an Xtream Codes account against its panel: the host from getDNS(), the name from
     * getDNSName(). onVerified gets the playlist when the panel authenticates it; otherwise an
     * error toast is shown.
     */
    fun verifyApiPlaylist(id: Int, username: String, password: String, onVerified: (Playlist) -> Unit) {
        val host = getDNS().trim().trimEnd('/')
        if (host.isEmpty() || username.isBlank() || password.isBlank()) {
            showErrorToast(getString(R.string.please_fill_all_fields))
            return
        }
        val item = Playlist(id, getDNSName().trim().ifEmpty { username }, username.trim(), password.trim(),
            MyUtils.formatURLProtocol(host), "", 1)
        RetrofitClient.api.getString(item.getStatusUrl()).enqueue { response, _ ->
            val user = runCatching { Gson().fromJson(response?.body(), IptvUser::class.java) }.getOrNull()
            if (user?.userInfo?.auth == 1) onVerified(item)
            else showErrorToast(getString(R.string.wrong_password))
        }
    }

    /** Asks the activation service whether this device id is activated, then onCheckedActivation. */
    fun checkActivation() {
        val url = prefsX.getString("ACTIVATION_URL") + "check.php?device_id=" + prefsX.myDeviceID
        RetrofitClient.api.getString(url).enqueue { response, _ ->
            val activated = runCatching {
                JsonParser.parseString(response?.body()).asJsonObject.get("activated").asBoolean
            }.getOrDefault(false)
            if (activated) prefsX.isPremiumUser = true
            else showErrorToast(getString(R.string.failed))
            onCheckedActivation()
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        val filter = IntentFilter(CONSTANTS.ACTION_REFRESH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(refreshReceiver, filter)
        val connectivity = getSystemService(ConnectivityManager::class.java)
        @Suppress("DEPRECATION")
        if (connectivity?.activeNetworkInfo?.isConnected != true) getOfflineSheet()?.justShow(this, "offline")
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        unregisterReceiver(refreshReceiver)
    }

    override fun onStart() {
        super.onStart()
        isStopped = false
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
    }
}
