/*
 * Wraps an inflated ItemPosterSmallFixBinding as a RecyclerView row. getNewInstance inflates it
 * with the parent's layout params but passes false, so RecyclerView attaches the view itself.
 */
package com.galvalio.x9xtream

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemPosterSmallFixBinding

class VhPosterSmallFix private constructor(val binding: ItemPosterSmallFixBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhPosterSmallFix {
            return VhPosterSmallFix(
                ItemPosterSmallFixBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }
}
