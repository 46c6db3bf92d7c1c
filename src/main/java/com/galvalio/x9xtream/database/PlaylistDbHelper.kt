/*
 * Wraps playlist reads and writes on the local database in static helpers that each run their
 * query on the IO dispatcher and report back through a callback. Every helper does nothing when
 * the context is null. Login and logout clear the current flag on all playlists first, and login
 * also sets App.playlist. Read results and delete confirmations are posted on the main dispatcher,
 * while login and logout call their callbacks on the IO thread.
 */
package com.galvalio.x9xtream.database

import android.content.Context
import com.galvalio.x9xtream.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlaylistDbHelper {
    companion object{
        fun insert(
            context: Context?,
            item: Playlist
        ) {
            // No callback is given, and the new scope is not tied to the caller, so the write goes
            // on after the caller is gone.
            context?.let { c ->
                CoroutineScope(Dispatchers.IO).launch {
                    LocalDb.dao(c).insert(item)
                }
            }
        }

        fun login(
            context: Context?,
            item: Playlist,
            onSuccess: (playlist: Playlist) -> Unit
        ) {
            context?.let { c ->
                CoroutineScope(Dispatchers.IO).launch {
                    val db = LocalDb.dao(c)
                    // Only the logged-in playlist stays marked as current
                    db.logoutAllPlaylists()
                    // Set on the object before insert so that the saved row carries the flag.
                    item.isCurrent = true
                    db.insert(item)
                    App.playlist = item
                    // Called on the IO thread, unlike the read helpers, so UI work in the callback
                    // needs its own switch to main.
                    onSuccess(item)
                }
            }
        }

        fun getCurrentPlaylist(
            context: Context?,
            onSuccess: (playlist: Playlist?) -> Unit
        ) {
            context?.let { c ->
                CoroutineScope(Dispatchers.IO).launch {
                    val playlist = LocalDb.dao(c).getCurrentPlaylist()
                    withContext(Dispatchers.Main) { onSuccess(playlist) }
                }
            }
        }

        fun getPlaylists(
            context: Context?,
            onSuccess: (playlists: List<Playlist>) -> Unit
        ) {
            context?.let { c ->
                CoroutineScope(Dispatchers.IO).launch {
                    val playlists = LocalDb.dao(c).getPlaylists()
                    withContext(Dispatchers.Main) { onSuccess(playlists) }
                }
            }
        }

        fun getPlaylist(
            context: Context?,
            id: Int,
            onSuccess: (playlist: Playlist) -> Unit
        ) {
            context?.let { c ->
                CoroutineScope(Dispatchers.IO).launch {
                    val playlist = LocalDb.dao(c).getPlaylist(id)
                    // A missing id gives no callback at all, so callers get no signal when the
                    // playlist is not found.
                    if (playlist != null)
                        withContext(Dispatchers.Main) { onSuccess(playlist) }
                }
            }
        }

        fun logout(
            context: Context?,
            onSuccess: () -> Unit = {}
        ) {
            context?.let { c ->
                CoroutineScope(Dispatchers.IO).launch {
                    LocalDb.dao(c).logoutAllPlaylists()
                    onSuccess()
                }
            }
        }

        fun deletePlaylist(
            context: Context?,
            item: Playlist,
            onSuccess: () -> Unit = {}
        ) {
            context?.let { c ->
                CoroutineScope(Dispatchers.IO).launch {
                    val delete = LocalDb.dao(c).delete(item)
                    // delete returns the number of rows removed; 0 means no row matched, and the
                    // callback is skipped.
                    if (delete > 0){
                        withContext(Dispatchers.Main) { onSuccess() }
                    }
                }
            }
        }
    }
}
