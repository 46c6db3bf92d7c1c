/*
 * Holds the inflated backdrop slider item layout for the image slider's adapter. `newInstance` is
 * the only way to build one, because it inflates the binding before wrapping it.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.galvalio.x9xtream.databinding.ItemSliderBackdropBinding
import com.smarteist.autoimageslider.SliderViewAdapter

class VhSliderBackdrop private constructor(
    val binding: ItemSliderBackdropBinding
) : SliderViewAdapter.ViewHolder(binding.root) {

    companion object {

        fun newInstance(parent: ViewGroup): VhSliderBackdrop {
            val binding = ItemSliderBackdropBinding.inflate( LayoutInflater.from(parent.context) )
            return VhSliderBackdrop(binding)
        }

    }

}
