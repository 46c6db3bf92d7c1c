package com.galvalio.x9xtream.business.downloader.callback

import com.galvalio.x9xtream.business.downloader.domain.DownloadInfo

interface DownloadManager {
    /** Called on the download's worker thread when it completes. */
    var onCompleted: ((DownloadInfo) -> Unit)?

    /** Adds the entry if it is new and queues it, unless it is already waiting or running. */
    fun download(info: DownloadInfo)
    fun pause(info: DownloadInfo)
    fun resume(info: DownloadInfo)
    fun remove(info: DownloadInfo)

    /** Copies of every entry, in the order they were added. */
    fun findAll(): List<DownloadInfo>?

    /** Copies of the entries not completed yet. */
    fun findAllDownloading(): List<DownloadInfo>?

    /** Copies of the entries preparing, downloading or waiting. */
    fun findAllRunning(): List<DownloadInfo>
}
