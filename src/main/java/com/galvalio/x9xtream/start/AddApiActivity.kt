/*
 * Shows a form for a playlist's name, host URL, username and password. The form is prefilled from
 * the database when an id extra is given. Pressing add passes the id and credentials to
 * verifyApiPlaylist. The getDNS and getDNSName overrides expose the URL and name fields. A
 * verified playlist is logged in, both refresh services are forced, and SpActivity is launched.
 */
package com.galvalio.x9xtream.start

import android.os.Bundle

import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.PlaylistDbHelper
import com.galvalio.x9xtream.databinding.ActivityAddApiBinding
import com.galvalio.x9xtream.services.MyEPGRefreshService
import com.galvalio.x9xtream.services.MyRefreshService

class AddApiActivity : BaseActivity() {
    private lateinit var binding: ActivityAddApiBinding
    /**
     * Zero means a new playlist rather than an edit.
     */
    private var playlistId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddApiBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // An "id" extra edits that saved playlist: the form is filled from it and saving
        // replaces it.
        playlistId = intent.getIntExtra("id", 0)
        // The lookup returns through a callback, so populate runs only after the four fields are
        // filled.
        if (playlistId != 0) PlaylistDbHelper.getPlaylist(this, playlistId) {
            binding.etName.setText(it.name)
            binding.etUrl.setText(it.host)
            binding.etUsername.setText(it.username)
            binding.etPassword.setText(it.password)
            populate()
        }

        binding.btnAdd.setOnClickListener {
            verifyApiPlaylist(playlistId, binding.etUsername.text.toString(), binding.etPassword.text.toString()) {
                onPlaylistVerified(it)
            }
        }
    }
    /**
     * Keeps repeated populate calls from scrolling the form again.
     */
    var scrolledOnce = false
    
    override fun populate() {
        // Scroll the form to the bottom the first time it is filled in
        if (!scrolledOnce) {
            binding.root.scrollTo(0, binding.root.height)
            scrolledOnce = true
        }
    }
    
    private fun onPlaylistVerified(playlist: Playlist) {
        // Refreshing and navigation wait for the login callback, so they never run for a failed or
        // pending login.
        PlaylistDbHelper.login(this, playlist) {
            MyRefreshService.forceRefresh(this)
            MyEPGRefreshService.forceRefresh(this)
            SpActivity.launch(this)
        }
    }
    
    override fun getDNS(): String {
        return binding.etUrl.text.toString()
    }
    
    override fun getDNSName(): String {
        return binding.etName.text.toString()
    }
}
