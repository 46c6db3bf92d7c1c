/*
 * Binds an array of libVLC track descriptions to rows with a name and a checkbox, checking the row
 * whose id equals selected. A row tap stores that id in selected, reports it through onSelect and
 * rebinds every row so the check mark moves. The checkbox is disabled, so it only changes through
 * the row click.
 */
package com.galvalio.x9xtream.vionPlayer

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.videolan.libvlc.MediaPlayer

class TracksAdapter(
    var onSelect: (Int) -> Unit
) : RecyclerView.Adapter<VhTrack>() {
    private var list: Array<MediaPlayer.TrackDescription>? = null

    var selected = -2
    fun changeList(list: Array<MediaPlayer.TrackDescription>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: VhTrack, position: Int) {
        list?.let { list ->
            list[position]?.let {
                // Strips bracketed text starting with xtream, e.g. "English [xtream sub]" becomes
                // "English ".
                val name = it.name.replace("""\[xtream.*]""".toRegex(), "")
                holder.binding.tvName.text = name
                holder.binding.cb.isChecked = selected == it.id
                holder.binding.cb.isEnabled = false
                holder.binding.root.setOnClickListener {
                    // Uses the holder's current position rather than the bound one; runCatching
                    // absorbs a failed lookup, such as when the position is -1 and indexing
                    // throws.
                    runCatching {
                        list[holder.adapterPosition]?.let {
                            selected = it.id
                            this.onSelect(it.id)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhTrack {
        return VhTrack.getNewInstance(parent)
    }
}
