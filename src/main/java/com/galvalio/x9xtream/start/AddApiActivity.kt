package com.galvalio.x9xtream.start

import android.os.Bundle

import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.databinding.ActivityAddApiBinding

class AddApiActivity : BaseActivity() {
    private lateinit var binding: ActivityAddApiBinding
    private var playlistId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddApiBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
    var scrolledOnce = false
    
    override fun populate() {
        // Scroll the form to the bottom the first time it is filled in
        if (!scrolledOnce) {
            binding.root.scrollTo(0, binding.root.height)
            // Set after the first scroll so later populate calls leave the user's scroll position
            // alone.
            scrolledOnce = true
        }
    }
    
    private fun onPlaylistVerified(playlist: Playlist) {

    }
    
    /**
     * Both getters return the field text exactly as typed, with no trimming or validation.
     */
    override fun getDNS(): String {
        return binding.edUrl.text.toString()
    }
    
    override fun getDNSName(): String {
        return binding.edApiName.text.toString()
    }
}
