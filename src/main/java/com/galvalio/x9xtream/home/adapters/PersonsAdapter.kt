/*
 * Shows a mixed list of Cast, Crew or image-URL strings as small poster cells. Cast and crew cells
 * load their profile poster and open the person screen with their id. String cells load that URL
 * directly and open the fullscreen viewer at the tapped position, passing the whole list. setList
 * swaps in new contents on the main thread.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.VhPosterSmallFix
import com.galvalio.x9xtream.database.Cast
import com.galvalio.x9xtream.database.Crew
import com.galvalio.x9xtream.database.Profiles
import com.galvalio.x9xtream.infos.FullscreenImageActivity
import com.galvalio.x9xtream.infos.PersonInfoActivity
import com.galvalio.x9xtream.startAct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonsAdapter : RecyclerView.Adapter<VhPosterSmallFix>() {
    private val prefsX: PrefsX by lazy { App.prefsX!! }
    /**
     * Typed Any because items may be Cast, Crew or String; any other type is bound with just its
     * image cleared.
     */
    private val list = ArrayList<Any>()
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VhPosterSmallFix, position: Int) {
        val item = list[position]
        // Clears the recycled cell's old image so a previous poster never shows while the new one
        // loads.
        holder.binding.ivLogo.setImageDrawable(null)
        if (item is Cast) {
            holder.binding.tvName.text = item.name
            val ivLogo = holder.binding.ivLogo
            MyUtils.loadTmPoster(ivLogo, item.profile_path, "w300")
            holder.binding.root.setOnClickListener {
                // A null id is sent as an empty string.
                it.context.startAct(PersonInfoActivity::class.java, "id" to (item.id ?: ""))
            }
        } else if (item is Crew) {
            // The job sits above the name, e.g. "Director" on the first line and the person's name
            // below.
            holder.binding.tvName.text = item.job + "\n" + item.name
            val ivLogo = holder.binding.ivLogo
            MyUtils.loadTmPoster(ivLogo, item.profile_path, "w300")
            holder.binding.root.setOnClickListener {
                it.context.startAct(PersonInfoActivity::class.java, "id" to (item.id ?: ""))
            }
        } else if (item is String) {
            holder.binding.tvName.visibility = View.GONE
            Glide.with(holder.binding.root).load(item).into(holder.binding.ivLogo)
            holder.binding.root.setOnClickListener {
                // The cast assumes every item is a String whenever an image item is shown;
                // position lets the viewer start at the tapped image.
                it.context.startAct(FullscreenImageActivity::class.java, "position" to position, "bundle" to Profiles.listToBundle(list as ArrayList<String>))
            }
        }



    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhPosterSmallFix {
        return VhPosterSmallFix.getNewInstance(parent)
    }

    fun setList(newList: List<Any>) {
        // Runs on the main dispatcher, so callers on any thread may call it; the list changes
        // after setList returns, not during the call.
        CoroutineScope(Dispatchers.Main).launch {
            list.clear()
            list.addAll(newList)
            notifyDataSetChanged()
        }
    }
}
