/*
 * Wraps a settings tab item view in a RecyclerView view holder, built through a factory and wired
 * to click and long-click callbacks that get the holder's adapter position.
 */
package com.galvalio.x9xtream.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvalio.x9xtream.databinding.ItemSettingTabBinding

class VhTab private constructor(val binding: ItemSettingTabBinding) : RecyclerView.ViewHolder(binding.root) {
    
    companion object {
        fun getNewInstance(parent: ViewGroup) : VhTab {
            // Passing false for attachToRoot leaves adding the view to the RecyclerView.
            val binding = ItemSettingTabBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VhTab(binding)
        }
    }
    
    fun setOnClickListener(
        onClick: (pos : Int, v: View) -> Unit,
        onLongClick: (pos: Int, v: View) -> Unit = {_,_ ->}
    ) : VhTab {
        binding.root.setOnClickListener {
            // The position is read at click time, so it is the current one; it can be
            // RecyclerView.NO_POSITION (-1) when the holder is no longer bound.
            val pos = adapterPosition
            onClick(pos, it)
        }
        binding.root.setOnLongClickListener {
            val pos = adapterPosition
            onLongClick(pos, it)
            // Returning true consumes the long press.
            true
        }
        // Returning the holder lets it be built and wired in one chained expression.
        return this
        
    }
    
}
