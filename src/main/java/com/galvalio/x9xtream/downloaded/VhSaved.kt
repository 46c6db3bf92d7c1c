/*
 * Holds one inflated item_saved row for a RecyclerView. getNewInstance inflates it against the
 * parent without attaching it, because RecyclerView attaches rows itself.
 */
package com.galvalio.x9xtream.downloaded

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.databinding.ItemSavedBinding

class VhSaved private constructor(val binding: ItemSavedBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun getNewInstance(parent: ViewGroup): VhSaved {
            return VhSaved(ItemSavedBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}
