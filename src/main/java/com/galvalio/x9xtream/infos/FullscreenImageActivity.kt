/*
 * Pages through the image list read from the extras. Each page is a new ImageView that Glide loads
 * and that is added to the container. The page's view is returned as its key and removed when the
 * pager destroys the page.
 */
package com.galvalio.x9xtream.infos

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.database.Profiles
import com.galvalio.x9xtream.databinding.ActivityFullscreenImageBinding

/**
 * Images (Profiles.listToBundle's extras) shown one per page, starting at the "position" extra,
 * the others a swipe away.
 */
class FullscreenImageActivity : BaseActivity() {
    lateinit var binding: ActivityFullscreenImageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFullscreenImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val images = Profiles.listFromBundle(intent.extras)
        binding.btnBack.setOnClickListener { finish() }
        binding.viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size
            // instantiateItem returns the ImageView itself, so a page matches its key by identity.
            override fun isViewFromObject(view: View, o: Any) = view === o
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                ImageView(container.context).also {
                    Glide.with(it).load(images[position]).into(it)
                    container.addView(it)
                }
        }
        // Set after the adapter so the pager can move to that page; it falls back to the first
        // page when the extra is absent.
        binding.viewPager.currentItem = intent.getIntExtra("position", 0)
    }
}
