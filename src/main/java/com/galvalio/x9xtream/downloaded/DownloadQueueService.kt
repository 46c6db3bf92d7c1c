/*
 * Queues file downloads through the DownloadManager from DownloadManagerImpl and shows each
 * running task as a progress notification. Clients bind, reach the service through
 * DownloadQueueBinder, then call addDownload, pause, resume or delete, and each of these schedules
 * pollRunnable through startRunner. pollRunnable runs on a main-looper Handler. While tasks are
 * running, it notifies per task, keeps the service in the foreground and re-posts itself every two
 * seconds. When none run, it clears notifications, leaves the foreground and broadcasts
 * ACTION_DOWNLOAD_COMPLETED.
 */
package com.galvalio.x9xtream.downloaded

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.lifecycle.MutableLiveData

import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ToastUtils
import com.galvalio.x9xtream.business.downloader.DownloadManagerImpl
import com.galvalio.x9xtream.business.downloader.callback.DownloadManager
import com.galvalio.x9xtream.business.downloader.domain.DownloadInfo

import java.io.File

import org.apache.commons.io.FilenameUtils

/**
 * Foreground service which wraps DownloadManagerImpl
 * to add a list of download
 * Manage current download in notification
 */
class DownloadQueueService : Service() {

    /**
     * Assigned in onCreate, so calling any public method before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var downloadManager: DownloadManager

    private val binder = DownloadQueueBinder()

    private var manager: NotificationManager? = null

    private var handler: Handler? = null

    /**
     * Flipped on every poll that finds running tasks, so observers get a change each cycle; the
     * Boolean value itself carries no meaning.
     */
    val isChanging: MutableLiveData<Boolean> = MutableLiveData(false)

    override fun onCreate() {
        super.onCreate()

        downloadManager = DownloadManagerImpl.getInstance(applicationContext, null)
        // The callback posts through handler so the toast, broadcast and re-poll run on the main
        // looper; if it fires before handler is assigned below, handler is null and nothing runs.
        downloadManager.onCompleted = {
            handler?.post { onDownloadSuccess(); sendBroadcast(Intent(CONSTANTS.ACTION_DOWNLOAD_COMPLETED)) }
        }

        manager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager

        handler = Handler(mainLooper)
        // The first poll comes 100 ms after creation, so tasks already running get notifications
        // without any client call.
        handler?.postDelayed(pollRunnable, 100)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    fun startDownload() {
        // Restarts every task that findAllDownloading returns and that is not paused; a throw from
        // one task is swallowed so the rest still start.
        val findAllDownloading = downloadManager.findAllDownloading()
        if (findAllDownloading != null) {
            for (info in findAllDownloading) {
                if (!info.isPause) {
                    try {
                        downloadManager.download(info)
                    } catch (_: Throwable) {
                    }
                }
            }
        }

        startRunner()
    }

    fun addDownload(url: String, fName: String) {

        if (TextUtils.isEmpty(url)) return

        // rectify link with url
        val formattedUrl = MyUtils.formatURLProtocol(url)

        val ext = FilenameUtils.getExtension(formattedUrl)
        // Extensions longer than 10 characters fall back to "mp4", e.g. "m3u8" is kept; an empty
        // extension stays empty and the name ends in ".".
        val fExt = if (ext.length > 10) "mp4" else ext

        // sanitize filename and add it extension
        val fileName = fName.replace("\\s".toRegex(), "_") + "." + fExt

        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name))
        if (!folder.exists()) {
            folder.mkdirs()
        }

        // download
        val file = File(folder, fileName.trim())
        // The download is silently dropped when the name, once made canonical, points outside
        // folder, e.g. fName "../x".
        if (!isInsideFolder(folder, file)) return
        val info = DownloadInfo.Builder().setUrl(formattedUrl).setPath(file.absolutePath).build()
        info.setSupportRanges(true)
        info.setSupportRanges(2)

        try {
            val findAll = downloadManager.findAll()
            // Starts only when no equal DownloadInfo is already known; equality is whatever
            // DownloadInfo.equals defines.
            if (findAll == null || !findAll.contains(info)) {
                downloadManager.download(info)
            }

        } catch (throwable: Throwable) {
            ToastUtils.systemToast(this, R.string.operation_failed)
        }

        startRunner()
    }

    private fun isInsideFolder(folder: File, file: File): Boolean {
        return try {
            // The trailing separator keeps a sibling such as ".../Name2/f" from matching
            // ".../Name"; an exception from canonicalPath yields false.
            file.canonicalPath.startsWith(folder.canonicalPath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    fun delete(item: DownloadInfo) {
        // Removes the task from the manager before deleting whatever file, partial or complete,
        // sits at item.path.
        downloadManager.remove(item)
        val file = File(item.path)
        if (file.exists()) file.delete()
        startRunner()
    }

    fun resume(item: DownloadInfo) {
        // status 6: toggle range support before resuming
        if (item.status == 6) {
            item.setSupportRanges(!item.isSupportRanges)
        }
        downloadManager.resume(item)
        startRunner()
    }

    fun pause(item: DownloadInfo) {
        downloadManager.pause(item)
        startRunner()
    }

    fun startRunner() {
        // Only posts a poll; repeated calls can queue several, which the next poll that finds
        // running tasks collapses with removeCallbacksAndMessages.
        handler?.postDelayed(pollRunnable, 1000)
    }

    fun onDownloadSuccess() {
        ToastUtils.systemToast(this, R.string.download_completed)
        handler?.postDelayed(pollRunnable, 1000)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
    }

    override fun onDestroy() {
        // Stops the polling loop, which would otherwise keep posting to a dead service.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    val pollRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                val list: List<DownloadInfo> = downloadManager.findAllRunning()
                if (list.isNotEmpty()) {
                    val notificationBuilders = mutableListOf<NotificationCompat.Builder>()
                    for (downloadInfo in list) {

                        // Create the notification of each running task
                        val percent = (downloadInfo.progress.toFloat() / downloadInfo.size * 100).toInt()
                        val builder = getNotificationBuilder(downloadInfo.path, percent)
                        notificationBuilders.add(builder)

                        // Set the notification information
                        manager?.notify(
                            downloadInfo.id.hashCode(),
                            builder.build()
                        )
                    }
                    val builder = notificationBuilders.first()
                    // Uses the first task's id hash, the same id it was just notified under, so
                    // the foreground notification replaces that one instead of adding another.
                    startForeground(list.first().id.hashCode(), builder.build())
                    // Drops every pending post on handler, including extra startRunner polls, so
                    // only the next two-second poll stays queued.
                    handler?.removeCallbacksAndMessages(null)
                    handler?.postDelayed(this, 2000)
                    isChanging.postValue(!(isChanging.value ?: false))
                } else {
                    // Polling stops here and resumes only through startRunner or
                    // onDownloadSuccess.
                    manager?.cancelAll()
                    handler?.removeCallbacksAndMessages(null)
                    stopForeground(true)
                    sendBroadcast(Intent(CONSTANTS.ACTION_DOWNLOAD_COMPLETED))
                }
            } catch (e: Throwable) {
                // Nothing is rescheduled after an exception, so polling halts until the next
                // startRunner call.
                MyUtils.log("eeerrrr run() ${e.message}")
            }
        }
    }

    private fun getNotificationBuilder(title: String, progress: Int): NotificationCompat.Builder {
        // title receives a full path; getName keeps only the file name.
        return NotificationCompat.Builder(this, App.CHANNEL_DOWNLOADS)
            .setSmallIcon(R.drawable.ic_logo_notif)
            .setContentTitle(FilenameUtils.getName(title)) // The file name of each task
            .setContentIntent(getLaunchIntent())
            .setProgress(100, progress, false)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(null)
    }

    fun getManager(): NotificationManager? {
        return manager
    }

    fun getHandler(): Handler? {
        return handler
    }

    fun setManager(manager: NotificationManager?) {
        this.manager = manager
    }

    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    private fun getLaunchIntent(): PendingIntent {
        // Request code 1 and the same intent every time, so every notification shares one
        // PendingIntent.
        val intent = Intent(this, DownloadedActivity::class.java)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                this,
                1,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else
            PendingIntent.getActivity(
                this,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
    }

    inner class DownloadQueueBinder : Binder() {
        /**
         * Returns the outer instance, so clients in the same process call the service directly.
         */
        val service: DownloadQueueService
            get() = this@DownloadQueueService
    }
}
