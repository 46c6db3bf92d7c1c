/*
 * Adds an M3U playlist by its URL, or edits a saved one. onCreate loads the saved playlist into
 * the two fields when an "id" extra is present. save checks that the URL is not blank, then
 * downloads and checks the file on the IO dispatcher. It then goes back to the main thread to
 * restore the button and progress bar and, on success, stores the playlist, forces a refresh and
 * opens SpActivity. playlistId is the only state the two paths share: 0 means a new playlist, and
 * any other value means the one to overwrite.
 */
package com.galvalio.x9xtream.start

import android.os.Bundle
import android.view.View
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.PlaylistDbHelper
import com.galvalio.x9xtream.databinding.ActivityAddUrlBinding
import com.galvalio.x9xtream.services.MyRefreshService
import com.galvalio.x9xtream.showErrorToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds an M3U playlist by URL, or edits the saved one whose "id" is given. It is saved only
 * once its file downloads and parses.
 */
class AddUrlActivity : BaseActivity() {
    private lateinit var binding: ActivityAddUrlBinding
    /**
     * 0 is also what getIntExtra returns when the intent has no "id" extra, so a plain launch
     * always adds a new playlist.
     */
    private var playlistId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddUrlBinding.inflate(layoutInflater)
        setContentView(binding.root)

        playlistId = intent.getIntExtra("id", 0)
        if (playlistId != 0) PlaylistDbHelper.getPlaylist(this, playlistId) {
            binding.etName.setText(it.name)
            binding.etUrl.setText(it.url)
            populate()
        }

        binding.btnAdd.setOnClickListener { save() }
    }

    private fun save() {
        if (binding.etUrl.text.isBlank()) {
            showErrorToast(getString(R.string.please_fill_all_fields))
            return
        }
        val url = MyUtils.formatURLProtocol(binding.etUrl.text.toString())
        // A blank name falls back to the URL after formatURLProtocol, so the saved playlist never
        // has an empty name.
        val name = binding.etName.text.toString().trim().ifEmpty { url }
        // The button stays disabled until the check returns, so a second tap cannot start a
        // parallel download and a duplicate save.
        binding.btnAdd.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            val ok = MyRefreshService.checkM3U(url)
            withContext(Dispatchers.Main) {
                binding.btnAdd.isEnabled = true
                binding.progressBar.visibility = View.GONE
                // The playlist is stored only when checkM3U succeeded; on failure the fields keep
                // their text so the user can correct the URL.
                if (!ok) showErrorToast(getString(R.string.m3u_file_download_failed))
                else PlaylistDbHelper.login(this@AddUrlActivity, Playlist(playlistId, name, "", "", "", url, 2)) {
                    MyRefreshService.forceRefresh(this@AddUrlActivity)
                    SpActivity.launch(this@AddUrlActivity)
                }
            }
        }
    }
}
