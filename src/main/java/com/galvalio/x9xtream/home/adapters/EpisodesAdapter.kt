/*
 * Shows the episodes of one season as rows with a poster, title, duration, release date and a
 * saved watch-progress bar. The playlist turns each episode into a play URL, and that URL serves
 * as both the progress key in PrefsX and the download source. Tapping a row first notifies the
 * optional item listener. It then casts when a cast session is connected, asks the user to wait
 * while one is connecting, or opens the local player on the whole season. The download button
 * needs storage permission and a one-time warning before it offers downloads.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.framework.CastContext
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.R
import cn.pedant.SweetAlert.SweetAlertDialog
import com.galvalio.x9xtream.VhEpisode
import com.galvalio.x9xtream.chromecast.CastUtils
import com.galvalio.x9xtream.confirmStoragePermissions
import com.galvalio.x9xtream.database.Episode
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.downloaded.DownloadersSheet
import com.galvalio.x9xtream.infoToast
import com.galvalio.x9xtream.justShow
import com.galvalio.x9xtream.showErrorToast
import com.galvalio.x9xtream.vionPlayer.VionPlayerActivity
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EpisodesAdapter(val playlist: Playlist, val prefsX: PrefsX) :
    RecyclerView.Adapter<VhEpisode>() {
    /**
     * The adapter owns this copy, and only setList replaces its contents, so later changes to the
     * caller's list do not affect it.
     */
    private var list = ArrayList<Episode>()
    /**
     * Used as a fallback poster image and as cast artwork; seriesName and seasonName are passed to
     * the player and used to build download titles.
     */
    var defaultThumb = ""
    var seriesName = ""
    var seasonName = ""
    private var itemClickListener: ((Episode) -> Unit)? = null

    fun setItemClickListener(listener: (Episode) -> Unit) {
        itemClickListener = listener
    }


    override fun onBindViewHolder(holder: VhEpisode, position: Int): Unit {
        val episode = list[position]

        MyUtils.loadEpisodePoster(
            holder.binding.ivLogo,
            episode.info?.movie_image,
            defaultThumb
        )

        holder.binding.tvName.text = episode.title

        holder.binding.tvDuration.text = holder.binding.root.context.getString(
            R.string.duration_1, episode.info?.duration
        )
        holder.binding.tvReleaseDate.text = holder.binding.root.context.getString(
            R.string.release_date_1, episode.info?.releasedate
        )

        val path =
            playlist.getEpisodePlayUrl(episode.id, episode.container_extension)
        val progressPro: Float = prefsX.playedProgress(path)

        // The bar appears only when the saved value is at least 1. For example, 0.5 stays hidden,
        // while 42.7 shows the bar with progress 42 after toInt truncates.
        holder.binding.pbProgress.visibility = if (progressPro >= 1f) View.VISIBLE else View.GONE

        holder.binding.pbProgress.progress = progressPro.toInt()


        // The click handler captures this bound episode, so it keeps working for the row until the
        // row is bound again.
        holder.binding.root.setOnClickListener { newView ->
            itemClickListener?.invoke(episode)




            // The shared cast context decides the path: casting wins over local playback, and a
            // session that is still connecting blocks playback with a toast.
            val castContext = CastContext.getSharedInstance()
            if (CastUtils.isConnected(castContext)) {
                CastUtils.watchOnChromeCast(
                    newView.context,
                    episode.toMediaInfo(playlist, defaultThumb)
                )
            } else if (CastUtils.isConnecting(castContext)) {
                (newView.context as? BaseActivity)?.showErrorToast(
                    newView.context.getString(
                        R.string.please_wait
                    )
                )
            } else {
                // The full list and the row's current adapter position are passed, presumably so
                // the player can start at this episode within the season.
                VionPlayerActivity.playSeason(
                    newView.context, seriesName, seasonName, list, holder.adapterPosition
                )
            }
        }

        holder.binding.btnDownload.setOnClickListener { view ->
            view.context.confirmStoragePermissions {


                // The first download tap only shows the warning. Confirming sets the flag without
                // starting a download, so the user must tap again, and cancelling leaves the flag
                // unset so the warning returns.
                if (!prefsX.getUnderstoodMaxCons()) {
                    SweetAlertDialog(view.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(view.context.getString(R.string.important))
                        .setConfirmText(view.context.getString(R.string.yes))
                        .setContentText(view.context.getString(R.string.note_download_connections))
                        .setConfirmClickListener { dialog ->

                            dialog.dismiss()
                            prefsX.setUnderstoodMaxCons(true)
                        }.setCancelClickListener { dialog -> dialog.dismiss() }
                        .showCancelButton(true)
                        .show()

                } else {
                    // download
                    val playUrl = playlist.getEpisodePlayUrl(episode.id, episode.container_extension)
                    val episodeTitle = MyUtils.getEpisodeTitle(seriesName, seasonName, episode.title)

                    DownloadersSheet(playUrl, episodeTitle).justShow(view.context)
                }
            }

        }

        // Returning true consumes the long press, so it only shows the label toast and does not
        // also fire the click.
        holder.binding.btnDownload.setOnLongClickListener { view ->
            (view.context as? BaseActivity)?.infoToast(
                view.context.getString(R.string.download)
            )
            true
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhEpisode {
        return VhEpisode.getNewInstance(parent)
    }

    override fun getItemCount() = list.size

    /**
     * Posts the update to the main thread, so the swap happens asynchronously even when called
     * from the main thread. Clearing, refilling and notifying happen together so the RecyclerView
     * never sees a half-filled list.
     */
    fun setList(newList: List<Episode>) {
        CoroutineScope(Dispatchers.Main).launch {
            list.clear()
            list.addAll(newList)
            notifyDataSetChanged()

        }
    }
}
