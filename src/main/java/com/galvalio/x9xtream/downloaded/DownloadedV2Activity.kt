/*
 * Lists the downloads recorded by DownloadHistoryManager, keeps that list current while the screen
 * is in front, and plays an entry on a connected Cast device or in the local player. Two sources
 * feed refresh(): a Runnable on the shared handler that reloads the history every 3 seconds from
 * onResume, and a receiver that schedules extra reloads 1, 3 and 5 seconds after a
 * download-completed broadcast. onPause, onStop and the sheet actions clear every pending message
 * on that handler, and sheetIsShowing turns refresh() into a no-op while the options sheet is
 * open. onCreate also requests notification permission on Android 13+, loads a banner ad, and
 * loads an interstitial when the screen was opened for a new download.
 */
package com.galvalio.x9xtream.downloaded

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.OfflineSheet
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ads.AdsUtils
import com.galvalio.x9xtream.business.parser.M3UItem
import com.galvalio.x9xtream.chromecast.CastUtils
import com.galvalio.x9xtream.chromecast.WebServer
import com.galvalio.x9xtream.confirm
import com.galvalio.x9xtream.databinding.ActivityDownloadedBinding
import com.galvalio.x9xtream.infoToast
import com.galvalio.x9xtream.justShow
import com.galvalio.x9xtream.vionPlayer.VionPlayerActivity
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadedV2Activity : BaseActivity() {
    lateinit var binding: ActivityDownloadedBinding
    private val adapter: SavedAdapterV2 = SavedAdapterV2()
    /**
     * Set to true when a load starts and false when its result is applied; postValue lets either
     * thread set it.
     */
    val filesLoading = MutableLiveData(false)
    /**
     * Backing list handed to the adapter; it is only replaced on the main thread inside refresh().
     */
    val filesList = ArrayList<DownloadedFile>()
    /**
     * The current history load; each refresh() cancels the previous one before starting another.
     */
    private var job: Job? = null
    /**
     * Comes from the intent on first creation and decides whether an interstitial is loaded.
     */
    private var startedNewDownload = false
    /**
     * Assigned in onResume; actionCommitted() posts it, so it needs onResume to have run first or
     * the lateinit access throws.
     */
    private lateinit var pollRunnable : Runnable
    private var downloadCompletedReceiver: BroadcastReceiver? = null
    private var offlineSheet: OfflineSheet? = null
    /**
     * While true, refresh() returns at once, so the list does not change under the open options
     * sheet.
     */
    var sheetIsShowing = false



    /**
     * Restarts the polling cycle after a user action: it drops every pending post, including the
     * receiver's delayed refreshes, reloads now, and resumes the 3-second poll after a 2-second
     * wait.
     */
    fun actionCommitted() {
        handler.removeCallbacksAndMessages(null)

        refresh()
        handler.postDelayed(pollRunnable, 2 * 1000)
    }

    /**
     * Picks the player by Cast state: connected sends a URL to the device, connecting only shows a
     * wait message, and anything else opens the local player.
     */
    fun play(downloadedFile: DownloadedFile) {
        val castContext = CastContext.getSharedInstance()
        if (CastUtils.isConnected(castContext)) {
            // WebServer serves the local file over HTTP at this device's address, so the Cast
            // device can fetch it by URL.
            val ipAddress = MyUtils.getIpAddress(true)
            val webServer = WebServer.newInstance()
            webServer.serverIpAddress = ipAddress
            webServer.path = downloadedFile.path
            MyUtils.log("To Visit in Chrome " + webServer.serverUrl)

            val m3uItem = M3UItem(null, downloadedFile.title, webServer.serverUrl, null, null, 0)
            val mediaInfo = m3uItem.toMediaInfo()
            CastUtils.watchOnChromeCast(this, mediaInfo)
        } else if (CastUtils.isConnecting(castContext)) {
            infoToast(getString(R.string.please_wait))
        } else {
            // A null title is passed as an empty string.
            VionPlayerActivity.playLocal(this, downloadedFile.title ?: "", downloadedFile.path)
        }
    }

    override fun getOfflineSheet(): OfflineSheet? {
        return offlineSheet
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDownloadedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Defaults to false; the saved state overwrites it further down when the activity is
        // recreated.
        startedNewDownload = intent.getBooleanExtra("startedNewDownload", false)

        binding.tvName.text = getString(R.string.downloader2)
        binding.ivEmptyLogo.setImageResource(R.drawable.ic_save_two)
        binding.tvEmptyExplain.text = getString(R.string.explain_empty_downloader_2)

        val context = this
        val activity = this
        val layoutManager = LinearLayoutManager(context)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.btnBack.setOnClickListener {
            activity.onBackPressed()
        }
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(context, layoutManager.orientation)
        )
        adapter.onClick = {
            play(it)
        }

        // Opening the sheet sets sheetIsShowing so refresh() pauses, and dismissing the sheet
        // clears it again.
        adapter.onOptionClick = {
            sheetIsShowing = true
            val v = MoreSavedSheetV2()
            v.item = it
            v.onDismissed = {
                sheetIsShowing = false
            }
            v.onClick = { view, downloadedFile ->
                when(view.id) {
                    R.id.btn_play -> play(downloadedFile)
                    R.id.btn_delete -> {
                        // Polling stops while the confirm dialog is open, and actionCommitted()
                        // inside the callback reloads after the deletion.
                        handler.removeCallbacksAndMessages(null)
                        context.confirm(getString(R.string.please_confirm), getString(R.string.confirm_delete, downloadedFile.title)) {

                            DownloadManagerHelper.deleteDownload(this, downloadedFile.id, downloadedFile.path)

                            actionCommitted()
                        }
                    }

                }

                actionCommitted()
            }
            v.justShow(this)
        }


        CastUtils.setupCast(context) {
            CastButtonFactory.setUpMediaRouteButton(this, binding.mediaRouteBtn)
        }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionExplanation = getString(R.string.perms_necessary_notifs)
            PermissionX.init(this)
                .permissions(Manifest.permission.POST_NOTIFICATIONS)
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(
                        deniedList,
                        permissionExplanation,
                        getString(R.string.ok),
                        getString(R.string.cancel)
                    )
                }
                .onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        getString(R.string.grant_manually_perms_notifs),
                        getString(R.string.ok),
                        getString(R.string.cancel)
                    )
                }
                .request { allGranted, grantedList, deniedList ->
                    if (!allGranted) {
                        // The denial toast is shown only while the activity is running, and any
                        // exception from it is ignored.
                        if (isMyActivityRunning()) {
                            try {
                                infoToast(getString(R.string.perms_necessary_notifs))
                            }
                            catch (e: Exception) {}
                        }
                    }

                }

        }

        AdsUtils.loadAdmobBanner(
            context,
            prefsX,
            "ca-app-pub-0000000000000000/0000000000",
            binding.adContainer
        )

        // onSaveInstanceState always stores false, so after a rotation this resets the flag and
        // the interstitial is not loaded a second time.
        if (savedInstanceState != null) {
            try {
                startedNewDownload = savedInstanceState.getBoolean("startedNewDownload")
            }
            catch (t: Throwable){}
        }

        if (startedNewDownload) {
            AdsUtils.loadAdmobInterstitial(
                context,
                prefsX,
                "ca-app-pub-0000000000000000/1111111111"
            ) {
                // The ad may finish loading after the user has left, so it is not shown on a
                // finishing or destroyed activity.
                if (!isFinishing && !isDestroyed) {
                    it.show(activity)
                }
            }
        }


    }

    override fun onDestroy() {
        // Pairs with the registration in onResume; clearing the field makes a later onResume build
        // a new receiver.
        unregisterReceiver(downloadCompletedReceiver)
        downloadCompletedReceiver = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops the poll and any pending delayed refreshes while the screen is not in front;
        // onResume posts a fresh poll.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        // The receiver object is built once and reused across resumes while the field is set.
        if (downloadCompletedReceiver == null) {
            downloadCompletedReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent?.action == CONSTANTS.ACTION_DOWNLOAD_COMPLETED) {

                        // One completion broadcast schedules three reloads, at 1, 3 and 5 seconds,
                        // instead of a single immediate read.
                        handler.postDelayed({
                            this@DownloadedV2Activity.refresh()
                        }, 1000)

                        handler.postDelayed({
                            this@DownloadedV2Activity.refresh()
                        }, 3000)

                        handler.postDelayed({
                            this@DownloadedV2Activity.refresh()
                        }, 5000)

                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+ the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            registerReceiver(downloadCompletedReceiver, IntentFilter(CONSTANTS.ACTION_DOWNLOAD_COMPLETED), Context.RECEIVER_NOT_EXPORTED)
        }
        else {
            registerReceiver(downloadCompletedReceiver, IntentFilter(CONSTANTS.ACTION_DOWNLOAD_COMPLETED))
        }

        // Every resume makes a new poll Runnable that runs at once, then reloads and reposts
        // itself every 3 seconds until the handler is cleared.
        pollRunnable = object : Runnable {
            override fun run() {
                refresh()
                handler.postDelayed(this, 3000)
            }
        }
        handler.post(pollRunnable)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // disregard this value
        outState.putBoolean("startedNewDownload", false)
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }


    override fun refresh() {

        if (sheetIsShowing) {
            // stop refreshing if more sheet is visible
            return
        }

        filesLoading.postValue(true)
        // Cancels a load still in flight so that the newest load applies its result.
        job?.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {

            // The history is read on the IO dispatcher, off the main thread.
            val downloadHistoryManager = DownloadHistoryManager(this@DownloadedV2Activity)
            val history = downloadHistoryManager.getDownloadHistory()

            // The list is replaced on the main thread, where a cancelled load no longer gets in.
            withContext(Dispatchers.Main) {
                filesList.clear()
                filesList.addAll(history)
                adapter.changeList(filesList)
                filesLoading.postValue(false)
                // An empty history gives size 0, so the empty-state view is shown; one or more
                // entries hide it.
                binding.conEmpty.visibility = if (filesList.size >= 1) View.GONE else View.VISIBLE
            }

        }

    }



}
