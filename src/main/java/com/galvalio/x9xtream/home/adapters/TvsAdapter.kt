/*
 * Shows live TV streams in a RecyclerView, using a list row, a fixed poster or a plain poster
 * depending on the constructor flags. Each bind sets the name, logo, favorite marker and tap
 * handlers, and list and fixed rows can also show the current program. A tap sends the stream to a
 * connected Cast device, shows a wait message while one is connecting, or opens the player. A long
 * press opens a sheet whose change is saved and the row redrawn. setList replaces the contents,
 * either at once or through a background diff applied on the main thread, and prefsX and playlist
 * must be set before binding or casting reach them.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.framework.CastContext
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ToastUtils
import com.galvalio.x9xtream.VhTvPoster
import com.galvalio.x9xtream.VhTvPosterFix
import com.galvalio.x9xtream.VhTvPosterList
import com.galvalio.x9xtream.chromecast.CastUtils
import com.galvalio.x9xtream.business.parser.M3UItem
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.MyModificationsHelper
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.home.DiffCallback
import com.galvalio.x9xtream.justShow
import com.galvalio.x9xtream.vionPlayer.TVPlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * showList wins over fixed, and both are read only when holders are created, so changing showList
 * later affects only holders made after the change.
 */
class TvsAdapter(val fixed: Boolean = false, var showList: Boolean = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing data whose indexes match adapter positions; inside this class only setList changes
     * it.
     */
    val list = ArrayList<LiveTvStream>()
    /** The pending diff update; a newer setList cancels it, so updates apply in order. */
    private var diffJob: Job? = null
    /**
     * Read while binding fixed and list rows and for the program time shift; a lateinit read
     * before assignment throws.
     */
    lateinit var prefsX: PrefsX
    /**
     * Used only on a tap while casting, to resolve the stream's cast URL.
     */
    lateinit var playlist: Playlist

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is not used, so every row has the same type and the flags alone pick the
        // holder.
        return if (showList)
            VhTvPosterList.getNewInstance(parent)
        else
            if (fixed) {
                VhTvPosterFix.getNewInstance(parent)
            } else
                VhTvPoster.getNewInstance(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]

        // Built on each bind, so the cast path uses the stream captured at bind time.
        val clickListener = View.OnClickListener { v ->
            //CHROMECAST OPTION START

            val castContext = CastContext.getSharedInstance()
            if (CastUtils.isConnected(castContext)) {
                //casting

                playlist.getTVPlayUrlChromeCast(prefsX, item) {
                    // The item built from the stream gets the URL from the callback in place of
                    // its own before it goes to the Cast device.
                    val m3uItem = M3UItem.from(item)
                    m3uItem.itemUrl = it
                    CastUtils.watchLiveOnChromeCast(v.context, m3uItem)
                }
            } else if (CastUtils.isConnecting(castContext)) {
                ToastUtils.systemToast(v.context, v.context.getString(R.string.please_wait))
            } else
            //CHROMECAST OPTION END
            {
                // The position is read at tap time rather than bind time, so a row moved by a
                // later diff still opens its own channel.
                TVPlayerActivity.playChannel(v.context, list, holder.adapterPosition)
            }
        }
        val longClickListener = View.OnLongClickListener { v ->
            val position = holder.adapterPosition
            // After a removal the position can be -1, and getOrNull turns that into an early
            // return that still consumes the press.
            val stream = list.getOrNull(position) ?: return@OnLongClickListener true

            MoreItemsSheet().apply {
                // Saves the sheet's change and redraws the row at the position read when the press
                // began.
                onClick = { view, any ->
                    MyModificationsHelper.update(v.context, any)
                    notifyItemChanged(position)
                }
                this.item = stream
            }.justShow(v.context, "more_sheet")

            true
        }

        // Filled by whichever holder type matches, so the name and logo code at the end runs once;
        // if none matches, both stay null and that code is skipped.
        var txtName: TextView? = null
        var imgLogo: ImageView? = null
        if (holder is VhTvPosterFix) {
            holder.run {
                // Hidden on every bind, as in the list layout, so a recycled row drops the last
                // channel's program.
                binding.pbProgress.visibility = View.GONE
                binding.tvProgramName.visibility = View.GONE
                txtName = binding.tvName
                imgLogo = binding.ivLogo
                val fav = binding.ivFavorite
                fav.visibility = if (item.favorite) View.VISIBLE else View.GONE
                binding.root.setOnClickListener(clickListener)
                binding.root.setOnLongClickListener(longClickListener)
                if (prefsX.showEPGWithChannelPoster) {
                    // The row's program views change only when this callback runs; until then they
                    // stay hidden from the reset above.
                    MyModificationsHelper.getProgram(binding.root.context, item) { program ->
                        // Calculate percentage
                        val start = program.start * 1000L
                        val end = program.stop * 1000L
                        // The shift moves "now", not the program times; a shift of 3,600,000
                        // judges programs as if an hour later.
                        val timeShift = MyUtils.getEPGTimeShiftMillis(prefsX)
                        val now = System.currentTimeMillis()+timeShift
                        when {
                            // Example: stop at 4,600 s and shifted now at 4,640 s is 40,000 ms
                            // past the end, so the bar is zeroed and stays hidden with the title.
                            now > end + 30_000 -> {
                                // The program ended more than 30 seconds ago
                                this.binding.pbProgress.progress = 0
                            }

                            else -> {
                                // Example: start 1,000 s, stop 4,600 s, shifted now 2,800 s gives
                                // 1,800 / 3,600 = 0.5, shown as 50. The bar holds an ended one at
                                // full and one not yet started at empty.
                                val percentage = (now - start).toDouble() / (end - start)
                                val raw = percentage * 100
                                this.binding.pbProgress.progress = raw.toInt()
                                this.binding.tvProgramName.text = program.title
                                this.binding.pbProgress.visibility = View.VISIBLE
                                this.binding.tvProgramName.visibility = View.VISIBLE
                            }
                        }

                    }
                }
            }
        } else if (holder is VhTvPoster) {
            holder.run {
                txtName = binding.tvName
                imgLogo = binding.ivLogo
                val fav = binding.ivFavorite
                fav.visibility = if (item.favorite) View.VISIBLE else View.GONE
                binding.root.setOnClickListener(clickListener)
                binding.root.setOnLongClickListener(longClickListener)
            }
        } else if (holder is VhTvPosterList) {
            holder.run {
                // Same reset as the fixed row, so a recycled list row does not keep the previous
                // channel's program.
                binding.pbProgress.visibility = View.GONE
                binding.tvProgramName.visibility = View.GONE
                txtName = binding.tvName
                imgLogo = binding.ivLogo
                val fav = binding.ivFavorite
                fav.visibility = if (item.favorite) View.VISIBLE else View.GONE
                binding.root.setOnClickListener(clickListener)
                binding.root.setOnLongClickListener(longClickListener)
                if (prefsX.showEPGWithChannelPoster) {
                    MyModificationsHelper.getProgram(binding.root.context, item) { program ->
                        // Calculate percentage
                        val start = program.start * 1000L
                        val end = program.stop * 1000L
                        val timeShift = MyUtils.getEPGTimeShiftMillis(prefsX)
                        val now = System.currentTimeMillis()+timeShift
                        // Same percentage and 30 second cutoff as the fixed row above.
                        when {
                            now > end + 30_000 -> {
                                // The program ended more than 30 seconds ago
                                this.binding.pbProgress.progress = 0
                            }

                            else -> {
                                val percentage = (now - start).toDouble() / (end - start)
                                val raw = percentage * 100
                                this.binding.pbProgress.progress = raw.toInt()
                                this.binding.tvProgramName.text = program.title
                                this.binding.pbProgress.visibility = View.VISIBLE
                                this.binding.tvProgramName.visibility = View.VISIBLE
                            }
                        }

                    }
                }
            }
        }

        // A missing number becomes an empty string; num "5" and name "News" give "5 - News".
        val num = item.num ?: ""
        txtName?.text = "$num - ${item.name}"
        imgLogo?.run {
            // A missing icon is passed as an empty string rather than null.
            MyUtils.loadPoster(this, item.streamIcon ?: "")
        }
    }

    fun setList(newList: List<LiveTvStream>, bulkRefresh: Boolean = false) {
        diffJob?.cancel()
        // The cancel above also covers this path, so a diff launched earlier cannot overwrite the
        // bulk list later.
        if (bulkRefresh) {
            list.clear()
            list.addAll(newList)
            // Redraws every row without item animations.
            notifyDataSetChanged()
        } else {
            // Compute the diff off the main thread, on a copy taken here, then apply it on the
            // main thread
            val oldList = ArrayList(list)
            diffJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val diff =
                        DiffUtil.calculateDiff(DiffCallback(oldList, newList))
                    withContext(Dispatchers.Main) {
                        // The list is replaced in the same main-thread block as the dispatch, so
                        // the adapter's data and its change notices agree.
                        list.clear()
                        list.addAll(newList)
                        diff.dispatchUpdatesTo(this@TvsAdapter)

                    }
                } catch (t: Throwable) {
                }
            }
        }

    }
}
