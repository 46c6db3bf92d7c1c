package com.galvalio.x9xtream.business.downloader

import android.content.Context
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.business.downloader.callback.DownloadManager
import com.galvalio.x9xtream.business.downloader.config.DownloadConfig
import com.galvalio.x9xtream.business.downloader.domain.DownloadInfo
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Downloads over HTTP on a pool of config.threads workers. A paused or failed download resumes with a
 * Range request where the server honours ranges; a server that ignores the range sends the whole
 * file, which then restarts from 0. The list is kept in the app's files (downloads.json), so it
 * outlives the screens and the process; downloads that were running when the process ended come
 * back paused.
 */
class DownloadManagerImpl private constructor(context: Context, config: DownloadConfig) : DownloadManager {
    private val store = File(context.filesDir, "downloads.json")
    private val executor = Executors.newFixedThreadPool(config.threads)
    private val infos: MutableList<DownloadInfo> = load()

    /** The token of each entry's current run: a run stops as soon as its token is dropped or replaced. */
    private val tokens = ConcurrentHashMap<String, Any>()

    override var onCompleted: ((DownloadInfo) -> Unit)? = null

    private fun load(): MutableList<DownloadInfo> = try {
        Gson().fromJson(store.readText(), Array<DownloadInfo>::class.java)
            .onEach { if (it.status in 1..3) it.status = 4 }.toMutableList()
    } catch (e: Exception) {
        mutableListOf()
    }

    private fun save() {
        try {
            store.writeText(Gson().toJson(infos))
        } catch (e: Exception) {
            MyUtils.log("downloads save ${e.message}")
        }
    }

    private fun entry(info: DownloadInfo) = infos.find { it == info }

    override fun download(info: DownloadInfo) {
        synchronized(this) {
            val entry = entry(info) ?: info.also { infos.add(it) }
            if (entry.status in 1..3 && tokens.containsKey(entry.id)) return
            if (entry !== info) entry.takeRangesOf(info)
            entry.status = 3
            val token = Any()
            tokens[entry.id] = token
            save()
            executor.execute { run(entry, token) }
        }
    }

    override fun resume(info: DownloadInfo) = download(info)

    override fun pause(info: DownloadInfo) {
        synchronized(this) {
            val entry = entry(info) ?: return
            if (entry.status in 1..3) entry.status = 4
            tokens.remove(entry.id)
            save()
        }
    }

    override fun remove(info: DownloadInfo) {
        synchronized(this) {
            val entry = entry(info) ?: return
            infos.remove(entry)
            entry.status = 7
            tokens.remove(entry.id)
            save()
        }
    }

    override fun findAll(): List<DownloadInfo> = synchronized(this) { infos.map { it.copy() } }

    override fun findAllDownloading(): List<DownloadInfo> =
        synchronized(this) { infos.filter { it.status != 5 }.map { it.copy() } }

    override fun findAllRunning(): List<DownloadInfo> =
        synchronized(this) { infos.filter { it.status in 1..3 }.map { it.copy() } }

    /** Sets the status while [token] is still the entry's run; false once it was paused, removed or replaced. */
    private fun move(info: DownloadInfo, token: Any, status: Int): Boolean = synchronized(this) {
        if (tokens[info.id] !== token) return false
        info.status = status
        if (status > 3) tokens.remove(info.id)
        save()
        true
    }

    /** Holds the entry's lock, so a new run starts writing the file only once the old one stopped. */
    private fun run(info: DownloadInfo, token: Any) {
        synchronized(info) {
            if (!move(info, token, 1)) return
            var connection: HttpURLConnection? = null
            try {
                val file = File(info.path)
                file.parentFile?.mkdirs()
                // Only an entry that already wrote bytes continues its file
                var start = if (info.isSupportRanges && info.progress > 0 && file.exists()) file.length() else 0L
                connection = URL(info.url).openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 30000
                if (start > 0) connection.setRequestProperty("Range", "bytes=$start-")
                val code = connection.responseCode
                if (code !in 200..299) throw IOException("HTTP $code")
                if (code == 206) info.setSupportRanges(true)
                else if (start > 0) {
                    // The server ignored the range and sends the whole file: start over
                    info.setSupportRanges(false)
                    start = 0
                } else if (connection.getHeaderField("Accept-Ranges") == "bytes") info.setSupportRanges(true)
                val length = connection.contentLengthLong
                info.size = if (length >= 0) start + length else 0
                info.progress = start
                if (!move(info, token, 2)) return
                connection.inputStream.use { input ->
                    FileOutputStream(file, start > 0).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (tokens[info.id] === token) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            info.progress += n
                            // Without a length the size grows with the file
                            if (length < 0) info.size = info.progress
                        }
                    }
                }
                if (tokens[info.id] !== token) return
                if (info.progress < info.size) throw IOException("connection closed at ${info.progress} of ${info.size}")
                if (move(info, token, 5)) onCompleted?.invoke(info)
            } catch (e: Exception) {
                MyUtils.log("download ${info.url}: ${e.message}")
                move(info, token, 6)
            } finally {
                connection?.disconnect()
            }
        }
    }

    companion object {
        @Volatile
        private var instance: DownloadManagerImpl? = null

        fun getInstance(context: Context, config: DownloadConfig?): DownloadManager =
            instance ?: synchronized(this) {
                instance ?: DownloadManagerImpl(context.applicationContext, config ?: DownloadConfig()).also { instance = it }
            }
    }
}
