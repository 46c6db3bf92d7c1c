/*
 * Lists the saved playlists and sends the user's actions to the right place. A tap logs in with
 * that playlist, forces both refresh services to run, then opens SpActivity. A long press opens
 * MorePlaylistsSheet with a confirmed delete and an edit that reopens the matching form. The add
 * button opens LoginOptionsActivity. The list is reloaded in onResume, so entries added or edited
 * in other screens appear on return.
 */
package com.galvalio.x9xtream.start

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.PlaylistDbHelper
import com.galvalio.x9xtream.databinding.ActivityMyPlaylistsBinding
import com.galvalio.x9xtream.justShow
import com.galvalio.x9xtream.services.MyEPGRefreshService
import com.galvalio.x9xtream.services.MyRefreshService
import cn.pedant.SweetAlert.SweetAlertDialog
import com.galvalio.x9xtream.startAct
import com.galvalio.x9xtream.tryRecreate

class MyPlaylistsActivity : BaseActivity() {
    private lateinit var binding: ActivityMyPlaylistsBinding
    /**
     * Its callbacks are assigned in onCreate, before onResume delivers the first list.
     */
    private val adapter = PlaylistsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyPlaylistsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        drawStatus()

        binding.recyclerView.adapter = adapter
        adapter.click = { item ->
            PlaylistDbHelper.login(this, item) {
                MyRefreshService.forceRefresh(this)
                MyEPGRefreshService.forceRefresh(this)
                SpActivity.launch(this)
            }
        }

        adapter.longClick = { item ->
            MorePlaylistsSheet().apply {
                this.item = item
                onDelete = {
                    SweetAlertDialog(this@MyPlaylistsActivity, 6)
                        .showCancelButton(true)
                        .setTitleText(this@MyPlaylistsActivity.getString(R.string.are_you_sure))
                        .setConfirmText(this@MyPlaylistsActivity.getString(R.string.yes_delete))
                        .setConfirmClickListener {
                            // The confirmation closes first. Once the deletion completes, the
                            // activity is recreated so the list reloads without the removed
                            // playlist.
                            it.dismiss()

                            PlaylistDbHelper.deletePlaylist(this@MyPlaylistsActivity, item) {
                                this@MyPlaylistsActivity.tryRecreate()
                            }
                        }
                        .show()
                }

                // The form is chosen by isApiPlaylist, and the playlist's id is passed under the
                // "id" key.
                onEdit = {
                    this@MyPlaylistsActivity.startAct(
                        if (item.isApiPlaylist)
                            AddApiActivity::class.java
                        else AddUrlActivity::class.java,
                        "id" to item.id
                    )
                }
            }.justShow(this)
        }

        // Opens the option screen (API or URL), flagged as coming from the playlist list so it
        // closes once a form is picked.
        binding.btnAdd.setOnClickListener {
            startAct(
                LoginOptionsActivity::class.java,
                "launchedFromPlaylists" to true
            )
        }
    }

    override fun onInsets(root: View, windowInset: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInset.getInsets(WindowInsetsCompat.Type.systemBars())

        // Pushes the toolbar below the system bars by setting its top margin to their top inset; a
        // 24 px inset gives a 24 px margin.
        val params = binding.myToolbar.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = insets.top
        binding.myToolbar.layoutParams = params

        // Returning CONSUMED stops these insets from being passed on to child views.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first, so the list reflects changes made in other
        // screens.
        PlaylistDbHelper.getPlaylists(this) {
            adapter.changeList(it)
        }
    }
}
