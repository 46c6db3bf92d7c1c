/*
 * Shows the app's saved downloads in a list and lets the user play, cast, pause, resume or delete
 * them. On each resume it starts and binds DownloadQueueService. When the connection arrives, a
 * download passed in through the intent's url and name extras is queued, the service's change
 * signal is observed and its runner is started. Refreshing reads every download from the
 * DownloadManager on an IO thread, removes duplicates and hands the result to SavedAdapter on the
 * main thread. Refreshes are triggered by service changes, by user actions and by delayed timers
 * after the download-completed broadcast arrives.
 */
package com.galvalio.x9xtream.downloaded

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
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
import com.galvalio.x9xtream.business.downloader.DownloadManagerImpl
import com.galvalio.x9xtream.business.downloader.callback.DownloadManager
import com.galvalio.x9xtream.business.downloader.domain.DownloadInfo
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FilenameUtils

class DownloadedActivity : BaseActivity() {
    lateinit var binding: ActivityDownloadedBinding
    lateinit var downloadManager: DownloadManager
    private var offlineSheet: OfflineSheet? = null
    /**
     * Taken from the intent extra; when true in onCreate it triggers an interstitial load. Saved
     * state always stores false, so a recreated activity never shows the ad again.
     */
    var startedNewDownload = false
    /**
     * A download is queued on connect only when both this and toBeAddedName are non-null.
     */
    var toBeAddedUrl:String? = null
    var toBeAddedName:String? = null
    /**
     * Null until onServiceConnected and again after a disconnect; every call goes through ?., so
     * actions made while unbound are silently dropped.
     */
    var downloadService: DownloadQueueService? = null
    var downloadCompletedReceiver: BroadcastReceiver? = null
    val adapter = SavedAdapter()
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            name: ComponentName?,
            service: IBinder?
        ) {
            // Expects the binder returned by DownloadQueueService to be its DownloadQueueBinder;
            // the cast throws if it is anything else.
            val binder = service as DownloadQueueService.DownloadQueueBinder
            downloadService = binder.service
            onConnected()
            refresh()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            downloadService = null
        }
    }

    /**
     * Order matters: the pending download is queued before the runner starts, and the isChanging
     * observer is tied to this activity's lifecycle, so it stops delivering when the activity is
     * destroyed.
     */
    private fun onConnected() {
        if(toBeAddedUrl != null && toBeAddedName != null) {
            downloadService?.addDownload(toBeAddedUrl!!, toBeAddedName!!)
        }
        downloadService?.isChanging?.observe(this) {
            refresh()
        }
        downloadService?.startRunner()
    }

    /**
     * Picks one of three paths. With a connected cast session the file is served over HTTP and
     * cast; while a session is still connecting the user is only asked to wait; otherwise the file
     * plays locally.
     */
    fun play(model: DownloadInfo) {
        val castContext = CastContext.getSharedInstance()
        if (CastUtils.isConnected(castContext)) {
            val address = MyUtils.getIpAddress(true)
            // The WebServer is given the device address and the file path, and its serverUrl
            // becomes the media URL that the cast device fetches.
            val webServer = WebServer.newInstance()
            webServer.serverIpAddress = address
            webServer.path = model.path
            MyUtils.log("To Visit in Chrome " + webServer.serverUrl)
            // Only the file name and the server URL are filled in; the other arguments are null or
            // 0.
            val m3uItem = M3UItem(
                null,
                FilenameUtils.getName(model.path),
                webServer.serverUrl,
                null,
                null,
                0
            )
            CastUtils.watchOnChromeCast(this, m3uItem.toMediaInfo())
        } else if (CastUtils.isConnecting(castContext)) {
            infoToast(getString(R.string.please_wait))
        } else {
            VionPlayerActivity.playLocal(this, FilenameUtils.getName(model.path), model.path)
        }
    }
    
    /**
     * Refreshes at once and again 2000 ms later, so a state change that the service applies with
     * some delay still reaches the list.
     */
    fun actionCommitted() {
        refresh()
        handler.postDelayed({
            refresh()
        }, 2000L)
    }

    override fun getOfflineSheet(): OfflineSheet? {
        return offlineSheet
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDownloadedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvName.text = getString(R.string.downloader1)
        binding.ivEmptyLogo.setImageResource(R.drawable.ic_save_one)
        binding.tvEmptyExplain.text = getString(R.string.explain_empty_downloader_1)
        startedNewDownload = intent.getBooleanExtra("startedNewDownload", false)
        toBeAddedUrl = intent.getStringExtra("url")
        toBeAddedName = intent.getStringExtra("name")

        val context = this
        this.downloadManager = DownloadManagerImpl.getInstance(context, null)
        val manager: LinearLayoutManager = LinearLayoutManager(context)
        binding.recyclerView.setLayoutManager(manager)
        binding.recyclerView.setAdapter(adapter)
        binding.btnBack.setOnClickListener(View.OnClickListener { v: View? -> onBackPressed() })

        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                manager.getOrientation()
            )
        )

        // Calls pause on the DownloadManager directly rather than through the service, so it works
        // even while unbound.
        adapter.markComplete = { model ->
            downloadManager.pause(model)
        }
        adapter.onPlay = { model ->
            play(model)
        }
        adapter.onOptionClick = { downloadInfo ->
            val sheet = MoreSavedSheet()
            sheet.setItem(downloadInfo)
            sheet.setOnClick { v, model ->
                val id: Int = v!!.getId()
                // Resume and pause go through the service and do nothing if it is not yet bound.
                if (id == R.id.btn_resume) {
                    downloadService?.resume(model)
                } else if (id == R.id.btn_play) {
                    play(model)
                } else if (id == R.id.btn_pause) {
                    downloadService?.pause(model)
                } else if (id == R.id.btn_delete) {
                    // Pauses first, so the download stops while the confirm dialog is open. If the
                    // user cancels, the item stays paused.
                    downloadService?.pause(model)
                    val fileName = FilenameUtils.getName(model.path)
                    confirm("Please Confirm", "Do you want to permanently delete \"" + fileName + "\"") {
                        // Runs only when the user accepts; the delete is followed by its own
                        // delayed refresh.
                        downloadService?.delete(model)
                        actionCommitted()
                    }
                }
                // Runs for every button, including delete before any confirmation, so the list
                // reflects the pause at once.
                actionCommitted()
            }
            sheet.justShow(this)
        }
        refresh()

        CastUtils.setupCast(context) { castContext ->
            CastButtonFactory.setUpMediaRouteButton(
                this@DownloadedActivity,
                binding.mediaRouteBtn
            )
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            val permissionExplanation = getString(R.string.perms_necessary_notifs)
            PermissionX.init(this)
                .permissions(
                    android.Manifest.permission.POST_NOTIFICATIONS,
                )
                .onExplainRequestReason { scope, deniedList ->
                    val okText = getString(R.string.ok)
                    val cancelText = getString(R.string.cancel)
                    scope.showRequestReasonDialog(deniedList, permissionExplanation, okText, cancelText)
                }
                .onForwardToSettings { scope, deniedList ->
                    val settingsExplanation = getString(R.string.grant_manually_perms_notifs)
                    val okText = getString(R.string.ok)
                    val cancelText = getString(R.string.cancel)
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        settingsExplanation,
                        okText,
                        cancelText
                    )
                }
                .request { allGranted, grantedList, deniedList ->
                    if (!allGranted) {
                        // A denial only produces a toast, shown only while the activity is
                        // running; any exception from showing it is ignored.
                        if (isMyActivityRunning()) {
                            try {
                                infoToast(permissionExplanation)
                            } catch (e: Exception) {
                                // Do nothing
                            }
                        }
                    }
                }
        }

        AdsUtils.loadAdmobBanner(context, prefsX, "YOUR_ADMOB_BANNER_UNIT_ID", binding.adContainer)
        // After recreation this overrides the intent extra with the saved false, so a rotation
        // does not re-show the interstitial.
        if (savedInstanceState != null) {
            try {
                startedNewDownload = savedInstanceState.getBoolean("startedNewDownload")
            } catch (throwable: Throwable) {
                // Do nothing
            }
        }

        if (startedNewDownload) {
            // Cleared before loading so that a later save or reuse never repeats the ad.
            startedNewDownload = false

            AdsUtils.loadAdmobInterstitial(context, prefsX, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID") { interstitialAd ->
                if(!isFinishing && !isDestroyed) {
                    // The ad loads asynchronously, so the activity may be gone when it arrives; it
                    // is shown only if the activity is still alive.
                    interstitialAd.show(this)
                }
            }
        }
    }

    override fun onDestroy() {
        // Every resume binds the same connection, and one unbind releases them all.
        try { unbindService(connection) } catch (e: IllegalArgumentException) {}
        // Pairs with the registration made in onResume; clearing the field means a new receiver
        // would be built on the next resume.
        unregisterReceiver(downloadCompletedReceiver)
        downloadCompletedReceiver = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        try {
            if(!this.isFinishing && !this.isDestroyed) {
                // Starting the service before binding keeps it running after this activity
                // unbinds, so queued downloads continue in the background.
                startService(Intent(this@DownloadedActivity, DownloadQueueService::class.java))
                bindService(
                    Intent(this@DownloadedActivity, DownloadQueueService::class.java),
                    connection,
                    Context.BIND_AUTO_CREATE
                )
            }
        } catch (throwable: Throwable) {
            // Do nothing.
        }
        // Created once and reused, then registered on every resume.
        if(downloadCompletedReceiver == null) {
            downloadCompletedReceiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if(intent?.action == CONSTANTS.ACTION_DOWNLOAD_COMPLETED) {
                        // Three refreshes at 1, 3 and 5 seconds give the manager's stored state
                        // time to reflect the finished download.
                        handler.postDelayed({ refresh() }, 1000L)
                        handler.postDelayed({ refresh() }, 3000L)
                        handler.postDelayed({ refresh() }, 5000L)
                    }
                }
            }
        }
        // On API 33+ the receiver must declare whether it is exported; NOT_EXPORTED limits it to
        // broadcasts from this app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(downloadCompletedReceiver, IntentFilter(CONSTANTS.ACTION_DOWNLOAD_COMPLETED), Context.RECEIVER_NOT_EXPORTED)
        } else {
            this.registerReceiver(downloadCompletedReceiver, IntentFilter(CONSTANTS.ACTION_DOWNLOAD_COMPLETED))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("startedNewDownload", false)
    }
    
    override fun refresh() {
        CoroutineScope(Dispatchers.IO).launch {
            MyUtils.log("Refreshing....")
            // Checked before the IO read, so a refresh posted by a timer after the activity closes
            // does no work. The later main-thread block has no such check.
            if(this@DownloadedActivity.isDestroyed || this@DownloadedActivity.isFinishing) return@launch
            var downloads:List<DownloadInfo>? = downloadManager.findAll()
            // Duplicates are removed according to DownloadInfo's equals, so entries that compare
            // equal appear only once.
            downloads = downloads?.distinct()
            withContext(Dispatchers.Main) {
                // A null result leaves the adapter's current list untouched.
                if(downloads != null) {
                    adapter.changeList(downloads)
                    adapter.notifyDataSetChanged()
                }
                // The empty view shows when the result is null or has no items. For example, null
                // gives size 0, which makes it VISIBLE, and two items give GONE.
                binding.conEmpty.visibility = if((downloads?.size ?: 0) < 1) View.VISIBLE else View.GONE
            }
        }
    }
}
