/*
 * Shows movie and series items as slides in an auto-scrolling image slider, each with a name and a
 * poster loaded through Glide. renewItems swaps the whole item list on the main thread and redraws
 * every slide. onBindViewHolder reads the item at its position and makes both a tap on the text
 * and a finger-lift on the slide open an info screen. The screen depends on the item's type and on
 * whether the lateinit playlist is an API playlist, so playlist must be set before any slide is
 * tapped.
 */
package com.galvalio.x9xtream.home.adapters

import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.flaviofaria.kenburnsview.KenBurnsView
import com.flaviofaria.kenburnsview.RandomTransitionGenerator
import com.galvalio.x9xtream.business.parser.M3UItem
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.infos.M3UItemInfoActivity
import com.galvalio.x9xtream.infos.MovieInfoActivity
import com.galvalio.x9xtream.infos.SeriesInfoActivity
import com.galvalio.x9xtream.startAct
import com.smarteist.autoimageslider.SliderViewAdapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each KenBurnsView slide picks one of these interpolators at random when it is bound.
 */
val INTERPOLATORS = arrayOf<Interpolator>(
    BounceInterpolator(),
    AccelerateDecelerateInterpolator(),
    AnticipateInterpolator(),
    AnticipateOvershootInterpolator(),
    OvershootInterpolator())
/**
 * Transition lengths in milliseconds; each bound slide picks one at random.
 */
val durations = arrayOf( 2000L, 3000L, 4000L, 4500L )

class SliderAdapter : SliderViewAdapter<VhSlider>() {
    // Items are untyped. Only MovieStream and SeriesStream get a name, an image and a click
    // action; any other item shows an empty slide that does nothing when tapped.
    private var mSliderItems: List<Any> = ArrayList()

    override fun getCount(): Int = mSliderItems.size

    override fun onBindViewHolder(holder: VhSlider, position: Int) {

        val iv = holder.binding.ivAutoImageSlider
        // Only a KenBurnsView gets the random transition; a plain ImageView skips it.
        if (iv is KenBurnsView) {
            // random duration and interpolator for each slide
            val randomTransitionGenerator = RandomTransitionGenerator(
                durations.random(), INTERPOLATORS.random()
            )
            iv.setTransitionGenerator(randomTransitionGenerator)
        }

        // The listeners capture this item at bind time, so they open it until the slide is bound
        // again.
        val anyItem = mSliderItems[position]

        holder.binding.tvClick.setOnClickListener {
            if (anyItem is MovieStream)
                // API playlists open the type's own info screen with the item's bundle; other
                // playlists convert the item to an M3UItem and open the generic info screen.
                if (playlist.isApiPlaylist)
                    it.context.startAct(
                        MovieInfoActivity::class.java, "" to anyItem.toBundle()
                    )
                else
                    it.context.startAct(
                        M3UItemInfoActivity::class.java, "" to M3UItem.from(anyItem).toBundle()
                    )
            else if (anyItem is SeriesStream)
                if (playlist.isApiPlaylist)
                    it.context.startAct(
                        SeriesInfoActivity::class.java, "" to anyItem.toBundle()
                    )
                else
                    it.context.startAct(
                        M3UItemInfoActivity::class.java, "" to M3UItem.from(anyItem).toBundle()
                    )
        }


        // This runs on the finger-lift that ends any touch on the slide. Returning true consumes
        // every touch event, so the root itself does no ordinary click handling.
        holder.binding.root.setOnTouchListener { v, event ->
            if (event?.actionMasked == MotionEvent.ACTION_UP) {
                if (anyItem is MovieStream)
                    if (playlist.isApiPlaylist)
                        v.context.startAct(
                            MovieInfoActivity::class.java, "" to anyItem.toBundle()
                        )
                    else
                        v.context.startAct(
                            M3UItemInfoActivity::class.java, "" to M3UItem.from(anyItem).toBundle()
                        )
                else if (anyItem is SeriesStream)
                    if (playlist.isApiPlaylist)
                        v.context.startAct(
                            SeriesInfoActivity::class.java, "" to anyItem.toBundle()
                        )
                    else
                        v.context.startAct(
                            M3UItemInfoActivity::class.java, "" to M3UItem.from(anyItem).toBundle()
                        )
            }
            // consume the touch event
            true
        }

        // Both stay null for other item types, which leaves the text empty and passes null to
        // Glide.
        var image: String? = null
        var name: String? = null

        if (anyItem is MovieStream) {
            name = anyItem.name
            image = anyItem.streamIcon
        } else if (anyItem is SeriesStream) {
            name = anyItem.name
            image = anyItem.cover
        }

        holder.binding.tvAutoImageSlider.text = name
        if (iv is KenBurnsView) {
            Glide.with(holder.binding.root)
                .load(image)
                .into(iv)
        } else if (iv is ImageView) {
            Glide.with(holder.binding.root)
                .load(image)
                .into(iv)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): VhSlider =
        VhSlider.newInstance(parent)

    fun renewItems(sliderItems: List<Any>) {
        // The assignment and the notify both run on the main thread, so the list is never swapped
        // in the middle of a bind.
        CoroutineScope(Dispatchers.Main).launch {
            mSliderItems = sliderItems
            notifyDataSetChanged()
        }
    }

    // Read only inside the click and touch handlers; it must be set before the first tap.
    lateinit var playlist: Playlist
}
