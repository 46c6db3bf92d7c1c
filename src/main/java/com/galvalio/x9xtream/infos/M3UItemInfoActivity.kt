/*
 * Reads an M3UItem from the extras or finishes before inflating anything. A missing name or URL
 * becomes an empty string. Play hands both to VionPlayerActivity. Download first confirms storage
 * permissions and only then shows DownloadersSheet for the same URL and name.
 */
package com.galvalio.x9xtream.infos

import android.os.Bundle
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.business.parser.M3UItem
import com.galvalio.x9xtream.confirmStoragePermissions
import com.galvalio.x9xtream.databinding.ActivityM3uitemInfoBinding
import com.galvalio.x9xtream.downloaded.DownloadersSheet
import com.galvalio.x9xtream.justShow
import com.galvalio.x9xtream.vionPlayer.VionPlayerActivity

/** A movie or series entry of an M3U playlist, opened with M3UItem.toBundle(): play or download its URL. */
class M3UItemInfoActivity : BaseActivity() {
    lateinit var binding: ActivityM3uitemInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing here returns before setContentView, so the screen never draws.
        val item = M3UItem.fromBundle(intent.extras) ?: return finish()
        binding = ActivityM3uitemInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val name = item.itemName ?: ""
        val url = item.itemUrl ?: ""
        binding.tvName.text = name
        MyUtils.loadPoster(binding.ivLogo, item.itemIcon ?: "")
        binding.btnBack.setOnClickListener { finish() }
        binding.btnPlay.setOnClickListener { VionPlayerActivity.play(this, name, url) }
        binding.btnDownload.setOnClickListener {
            // The sheet is shown from the permission callback, not straight from the click.
            confirmStoragePermissions { DownloadersSheet(url, name).justShow(this) }
        }
    }
}
