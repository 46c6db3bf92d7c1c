package com.galvalio.x9xtream.business.downloader.domain

import java.util.UUID

/**
 * One download of the app's own downloader. Status codes are those Int.toStatus() names: 1 preparing,
 * 2 downloading, 3 waiting, 4 paused, 5 completed, 6 error, 7 removed. Progress and size are in bytes;
 * size is 0 while the server has not told it. Two entries are equal when they share an id or a url.
 */
class DownloadInfo(val id: String, val url: String, val path: String) {
    @Volatile var status = 0
    @Volatile var progress = 0L
    @Volatile var size = 0L

    /** 0: the server ignores ranges, 1: it honours them, 2: not known yet (a range is tried). */
    @Volatile private var supportRanges = 2

    val isSupportRanges: Boolean get() = supportRanges != 0
    val isPause: Boolean get() = status == 4

    fun setSupportRanges(supported: Boolean) { supportRanges = if (supported) 1 else 0 }
    fun setSupportRanges(value: Int) { supportRanges = value }

    /** A detached copy, so a list handed out is not changed by the running download. */
    fun copy(): DownloadInfo = DownloadInfo(id, url, path).also {
        it.status = status; it.progress = progress; it.size = size; it.supportRanges = supportRanges
    }

    internal fun takeRangesOf(other: DownloadInfo) { supportRanges = other.supportRanges }

    override fun equals(other: Any?): Boolean = other is DownloadInfo && (id == other.id || url == other.url)

    override fun hashCode(): Int = url.hashCode()

    class Builder {
        private var url = ""
        private var path = ""
        fun setUrl(url: String) = apply { this.url = url }
        fun setPath(path: String) = apply { this.path = path }
        // The id comes from the url, so the same url always gives the same id.
        fun build() = DownloadInfo(UUID.nameUUIDFromBytes(url.toByteArray()).toString(), url, path)
    }
}
