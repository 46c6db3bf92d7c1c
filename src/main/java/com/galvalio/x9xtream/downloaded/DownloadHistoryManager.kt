package com.galvalio.x9xtream.downloaded

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.galvalio.x9xtream.PrefsX

import java.util.ArrayList

/**
 * List downloaded files.
 */
class DownloadHistoryManager(private val context: Context) {

    /**
     * Returns one entry per row the system DownloadManager reports, in cursor order, or an empty
     * list when the query fails or has no rows.
     */
    fun getDownloadHistory(): List<DownloadedFile> {
        val downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val prefs = PrefsX(context)
        val query = DownloadManager.Query() //get a list of all downloads

        // A query that throws is treated like having no downloads, so callers get an empty list
        // instead of an exception.
        val cursor: Cursor? = try { downloadManager.query(query) } catch (e: Exception) { null }
        val downloadedFiles: MutableList<DownloadedFile> = ArrayList()

        if (cursor != null) {
            if (cursor.moveToFirst()) do {
                //an entry whose columns can't be read is skipped
                runCatching {
                    val columnId: Int = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)
                    val downloadId: Long = cursor.getLong(columnId)

                    //get download title
                    val downloadTitle: String? =
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE))
                    //get path (uri) of the file
                    // A pending download has no local file yet, and its path stays empty.
                    val downloadUri: String =
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) ?: ""
                    //get download status code
                    val downloadStatus: Int =
                        cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    //bytes downloaded so far
                    val downloadedSoFar: Long =
                        cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    //size of file
                    val totalSize: Long =
                        cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    //remote uri of the download
                    val remoteUri: String =
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))

                    var downloadReason: Int = DownloadManager.ERROR_UNKNOWN // default when the reason can't be read
                    try {
                        // This read has its own catch, so an unreadable reason keeps ERROR_UNKNOWN rather
                        // than dropping the whole entry.
                        downloadReason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                    } catch (_: Exception) {}
                    // local path of the file and how much of it has been played
                    val localPath = Uri.parse(downloadUri).path?:""
                    // Played progress is keyed by local file path, not by download id.
                    val played = prefs.playedProgress(localPath)

                    downloadedFiles.add(DownloadedFile(downloadId, downloadTitle, localPath, downloadStatus, downloadedSoFar, totalSize, downloadReason, played, remoteUri))

                } } while(cursor.moveToNext())
        }
        // Every row's failure is contained inside the loop, so the loop always finishes and the
        // cursor is closed here.
        cursor?.close()
        return downloadedFiles
    }
}
