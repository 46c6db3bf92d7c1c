/*
 * One download row: id, title, local path, status, byte counts, reason, play progress, remote URI.
 */
package com.galvalio.x9xtream.downloaded

data class DownloadedFile(
    val id: Long, val title: String?, val path: String, val status: Int,
    val downloadedSoFar: Long, val totalSize: Long, val reason: Int, val played: Float,
    val remoteUri: String
)
