/*
 * Shows the account details of the playlist held in App.playlist and checks its live status
 * against the server. When no playlist is set, the user is logged out and sent to the playlist
 * list before anything reads mPlaylist. refresh rewrites the stored fields and their copy and
 * reveal handlers, then fetches the status URL as text and parses it with Gson into IptvUser.
 * Success hides the progress bar and the failure message, and any failure shows them through
 * showRefreshFailed. Long presses on the URL and account fields copy their text and confirm with a
 * toast.
 */
package com.galvalio.x9xtream.infos

import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat

import com.google.gson.Gson
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.copyToClipboard
import com.galvalio.x9xtream.enqueue
import com.galvalio.x9xtream.showErrorToast
import com.galvalio.x9xtream.startAct
import com.galvalio.x9xtream.successToast
import com.galvalio.x9xtream.database.IptvUser
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.PlaylistDbHelper
import com.galvalio.x9xtream.databinding.ActivityPlaylistInfoBinding
import com.galvalio.x9xtream.retrofit.RetrofitClient
import com.galvalio.x9xtream.start.MyPlaylistsActivity

class PlaylistInfoActivity : BaseActivity() {
    lateinit var binding: ActivityPlaylistInfoBinding
    /**
     * Assigned in onCreate from App.playlist; refresh and the URL views read it, so it must be set
     * before refresh runs.
     */
    lateinit var mPlaylist: Playlist

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlaylistInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        drawStatus()
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        binding.btnRefresh.setOnClickListener {
            refresh()
        }

        // The early return leaves mPlaylist unassigned; the logout callback opens
        // MyPlaylistsActivity, and finishAffinity closes this activity and the ones beneath it
        // with the same affinity.
        if (App.playlist == null) {
            PlaylistDbHelper.logout(this) {
                startAct(MyPlaylistsActivity::class.java)
                finishAffinity()
            }
            return
        }

        mPlaylist = App.playlist!!
        refresh()

        binding.tvM3u8Url.text = mPlaylist.getM3U8Url()
        binding.tvTsUrl.text = mPlaylist.getTSUrl()

        binding.tvM3u8Url.setOnLongClickListener {
            copyToClipboard(binding.tvM3u8Url.text)
            successToast(getString(R.string.copied))
            return@setOnLongClickListener true
        }

        binding.tvTsUrl.setOnLongClickListener {
            copyToClipboard(binding.tvTsUrl.text)
            successToast(getString(R.string.copied))
            return@setOnLongClickListener true
        }

        // The API rows are hidden unconditionally; their text views are read only by the companion
        // copy helpers.
        binding.rowMoviesApi.visibility = View.GONE
        binding.rowSeriesApi.visibility = View.GONE
        binding.rowTvsApi.visibility = View.GONE
    }

    override fun refresh() {
        binding.progressBar.visibility = View.VISIBLE
        binding.tvName.text = mPlaylist.name
        binding.tvUsername.text = mPlaylist.username
        binding.tvPassword.text = mPlaylist.password
        binding.tvHost.text = mPlaylist.host

        // Listeners are reassigned on each refresh, replacing the previous ones rather than
        // stacking. isActivated records whether the password is shown (true means visible), so a
        // tap flips between masked and plain input types.
        binding.tvPassword.setOnClickListener {
            if (binding.tvPassword.isActivated) {
                binding.tvPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.tvPassword.isActivated = false
            } else {
                binding.tvPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.tvPassword.isActivated = true
            }
        }

        binding.tvUsername.setOnLongClickListener {
            copyToClipboard(binding.tvUsername.text)
            successToast(getString(R.string.copied))
            return@setOnLongClickListener true
        }

        // Copies only while the password is visible; returning false when it is masked leaves the
        // long press unconsumed.
        binding.tvPassword.setOnLongClickListener {
            if (binding.tvPassword.isActivated) {
                copyToClipboard(binding.tvPassword.text)
                successToast(getString(R.string.copied))
                return@setOnLongClickListener true
            }

            return@setOnLongClickListener false
        }

        binding.tvHost.setOnLongClickListener {
            copyToClipboard(binding.tvHost.text)
            successToast(getString(R.string.copied))
            return@setOnLongClickListener true
        }

        // Success needs a successful response with a body; the error argument is not checked, and
        // a null response goes to the failure branch.
        RetrofitClient.api.getString(mPlaylist.getStatusUrl()).enqueue { response, error ->
            val body = response?.body()
            if (response != null && response.isSuccessful && body != null) {
                try {
                    // Any parse or conversion failure in this block, such as a non-numeric
                    // created_at, lands in the catch and shows the failure state.
                    val user = Gson().fromJson(body, IptvUser::class.java)
                    binding.tvStatus.text = user.userInfo.status
                    // Timestamps are read as seconds and scaled to milliseconds, so "60" becomes
                    // 60000; a null value reaches getDate as null.
                    binding.tvCreatedAt.text = MyUtils.getDate(
                        this, user.userInfo.created_at?.toLong()?.times(1000), "MMM dd, yyyy"
                    )
                    binding.tvExpiry.text = MyUtils.getDate(
                        this, user.userInfo.exp_date?.toLong()?.times(1000), "MMM dd, yyyy"
                    )
                    // Only "0" reads as no; any other value, null included, shows yes.
                    binding.tvTrial.text =
                        if (user.userInfo.is_trial == "0") getString(R.string.no) else getString(
                            R.string.yes
                        )
                    binding.tvMaxCons.text = user.userInfo.max_connections
                    binding.tvActiveCons.text = user.userInfo.active_cons
                    // The progress bar and failure message change only after every field has
                    // parsed. A parse error ends the refresh as a failure.
                    binding.progressBar.visibility = View.INVISIBLE
                    successToast(R.string.refreshed)
                    binding.tvFailedMsg.visibility = View.GONE
                } catch (e: Throwable) {
                    MyUtils.log(e.message.toString())
                    showRefreshFailed()
                }
            } else {
                showRefreshFailed()
            }
        }
    }

    /** Ends a failed refresh: the bar goes and the failure message shows. */
    private fun showRefreshFailed() {
        binding.progressBar.visibility = View.INVISIBLE
        binding.tvFailedMsg.visibility = View.VISIBLE
        showErrorToast()
    }

    override fun onInsets(root: View, windowInset: WindowInsetsCompat): WindowInsetsCompat {
        val bars = windowInset.getInsets(WindowInsetsCompat.Type.systemBars())
        val params = binding.myToolbar.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = bars.top
        binding.myToolbar.layoutParams = params
        return WindowInsetsCompat.CONSUMED
    }

    companion object {
        /**
         * The view parameter is not read. Empty text skips the copy.
         */
        private fun copyTvMoviesApi(instance: PlaylistInfoActivity, view: View) {
            instance.binding.tvMoviesApi.text?.let {
                instance.copyToClipboard(it)
            }
        }

        /**
         * Follows the same pattern as copyTvMoviesApi for the series field; no toast follows the
         * copy.
         */
        private fun copyTvSeriesApi(instance: PlaylistInfoActivity, view: View) {
            instance.binding.tvSeriesApi.text?.let {
                instance.copyToClipboard(it)
            }
        }

        private fun copyTvTvsApi(instance: PlaylistInfoActivity, view: View) {
            instance.binding.tvTvsApi.text?.let {
                instance.copyToClipboard(it)
            }
        }
    }
}
