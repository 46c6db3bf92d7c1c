/*
 * Feeds image URLs to an auto image slider, loading each page's URL with Glide into the holder's
 * image view. If that view is a KenBurnsView, it first gets a new random transition generator.
 * renewItems replaces the whole URL list on the main dispatcher and then notifies the slider, and
 * getCount reports that list's size.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.flaviofaria.kenburnsview.KenBurnsView
import com.flaviofaria.kenburnsview.RandomTransitionGenerator
import com.smarteist.autoimageslider.SliderViewAdapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SliderBackdropAdapter : SliderViewAdapter<VhSliderBackdrop>() {
    private var mSliderItems: ArrayList<String> = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup): VhSliderBackdrop {
        return VhSliderBackdrop.newInstance(parent)
    }

    override fun onBindViewHolder(holder: VhSliderBackdrop, position: Int) {
        // Each bind sets a new generator with a randomly chosen duration and interpolator, so
        // recycled pages get their own pan and zoom timing.
        if (holder.binding.ivAutoImageSlider is KenBurnsView) {
            val generator = RandomTransitionGenerator(
                durations.random(),
                INTERPOLATORS.random()
            )
            (holder.binding.ivAutoImageSlider as KenBurnsView).setTransitionGenerator(generator)
        }
        val item = mSliderItems[position]
        // KenBurnsView is checked first because it is also an ImageView. Any other view type gets
        // no image.
        if (holder.binding.ivAutoImageSlider is KenBurnsView) {
            Glide.with(holder.binding.root).load(item).into((holder.binding.ivAutoImageSlider as KenBurnsView))
        } else if (holder.binding.ivAutoImageSlider is ImageView) {
            Glide.with(holder.binding.root).load(item).into(holder.binding.ivAutoImageSlider)
        }
    }

    override fun getCount(): Int {
        return mSliderItems.size
    }

    fun renewItems ( sliderItems: List<String> ) {
        // Clearing, refilling and notifying happen together on the main thread, so the slider
        // never sees a half-filled list.
        CoroutineScope(Dispatchers.Main).launch {
            mSliderItems.clear()
            mSliderItems.addAll(sliderItems)
            notifyDataSetChanged()
        }
    }
}
