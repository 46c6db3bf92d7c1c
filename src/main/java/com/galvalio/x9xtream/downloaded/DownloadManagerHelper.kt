package com.galvalio.x9xtream.downloaded

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ToastUtils
import org.apache.commons.io.FilenameUtils
import java.io.File

class DownloadManagerHelper {
    companion object {
        /**
         * Hands url to Android's DownloadManager, saved as Downloads/<app name>/<safe name>.<ext> (mp4
         * when the url's extension is longer than 10 characters). Returns the download id, or -1
         * when the request is refused (for example a url that is not http or https).
         */
        fun enqueue(context: Context, url: String, name: String): Long {
            return try {
                val formattedUrl = MyUtils.formatURLProtocol(url)
                val ext = FilenameUtils.getExtension(formattedUrl).let { if (it.length > 10) "mp4" else it }
                val fileName = MyUtils.makeFilenameSafe(name).trim() + "." + ext
                val request = DownloadManager.Request(Uri.parse(formattedUrl))
                    .setTitle(fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        context.getString(R.string.app_name) + File.separator + fileName
                    )
                val id = (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
                ToastUtils.systemToast(context, R.string.download_added_to_queue)
                id
            } catch (e: Exception) {
                MyUtils.log("enqueue $url: ${e.message}")
                ToastUtils.systemToast(context, R.string.error)
                -1
            }
        }

        /** Removes the download (Android deletes what it wrote) and the file at path if it is still there. */
        fun deleteDownload(context: Context, id: Long, path: String) {
            (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).remove(id)
            val file = File(path)
            if (path.isNotEmpty() && file.exists()) file.delete()
        }
    }
}
