/*
 * Holds the inflated slider item layout for the image slider's adapter. `newInstance` inflates the
 * binding and wraps it, since the constructor is private.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.galvalio.x9xtream.databinding.ItemSliderBinding
import com.smarteist.autoimageslider.SliderViewAdapter

class VhSlider private constructor(
    val binding: ItemSliderBinding
) : SliderViewAdapter.ViewHolder(binding.root) {

    companion object {

        fun newInstance(parent: ViewGroup): VhSlider {
            val binding = ItemSliderBinding.inflate( LayoutInflater.from(parent.context) )
            return VhSlider(binding)
        }

    }

}
