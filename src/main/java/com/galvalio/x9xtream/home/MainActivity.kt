package com.galvalio.x9xtream.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.databinding.ActivityMainBinding

/**
 * The home screen: a bottom navigation switching the home tab, live TV, movies and series.
 */
class MainActivity : BaseActivity() {

    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        drawStatus()
        // Each tab shows its icon's own colour.
        binding.btmNav.itemIconTintList = null
        binding.btmNav.setOnItemSelectedListener { show(it.itemId); true }
        // After a recreation the fragment manager restores the shown tab itself.
        if (savedInstanceState == null) show(R.id.item_home)
    }

    private fun show(itemId: Int) {
        val fragment: Fragment = when (itemId) {
            R.id.item_tvs -> TvFragment()
            R.id.item_movies -> MoviesFragment()
            R.id.item_series -> SeriesFragment()
            else -> HomeFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /**
     * The shown tab is made again, so it reads the refreshed content; a nested tab then starts
     * over from its first rows instead of adding them twice.
     */
    override fun refresh() {
        if (!isStopped) show(binding.btmNav.selectedItemId)
    }
}
