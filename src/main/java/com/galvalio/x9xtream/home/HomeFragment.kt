/*
 * Builds the home tab. onCreateView inflates the layout, gives the slider adapter the base
 * fragment's playlist, starts auto-cycling and wires each button to open its activity. It then
 * calls refresh. refresh reads the recently added movies and series from the local database on an
 * IO coroutine, merges and orders them by their added value, and keeps at most
 * NUMBER_OF_RECENTLY_ADDED_RESULT of them for the slider.
 */
package com.galvalio.x9xtream.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.business.BaseFragment
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.databinding.FragmentHomeBinding
import com.galvalio.x9xtream.downloaded.DownloadedActivity
import com.galvalio.x9xtream.home.adapters.SliderAdapter
import com.galvalio.x9xtream.inAppBilling.PacksActivity
import com.galvalio.x9xtream.infos.PlaylistInfoActivity
import com.galvalio.x9xtream.multiscreen.ChooseMultiScreenActivity
import com.galvalio.x9xtream.parent.ParentControlActivity
import com.galvalio.x9xtream.radio.Country
import com.galvalio.x9xtream.radio.StationsActivity
import com.galvalio.x9xtream.start.MyPlaylistsActivity
import com.galvalio.x9xtream.startAct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The home tab: a slider of the most recently added movies and series, and the ways into the
 * other screens.
 */
class HomeFragment : BaseFragment() {
    lateinit var binding: FragmentHomeBinding
    val sliderAdapter = SliderAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        // The playlist is handed over before any items arrive from refresh.
        sliderAdapter.playlist = playlist
        binding.sliderView.setSliderAdapter(sliderAdapter)
        binding.sliderView.startAutoCycle()
        binding.btnMyPlaylists.setOnClickListener { startAct(MyPlaylistsActivity::class.java) }
        binding.btnPlaylistStatus.setOnClickListener { startAct(PlaylistInfoActivity::class.java) }
        binding.btnParental.setOnClickListener { startAct(ParentControlActivity::class.java) }
        binding.btnDownload.setOnClickListener { startAct(DownloadedActivity::class.java) }
        // The radio screen receives the device's country as a bundle stored under an empty key.
        binding.btnRadio.setOnClickListener { startAct(StationsActivity::class.java, "" to Country.deviceCountry().toBundle()) }
        binding.btnMultiscreen.setOnClickListener { startAct(ChooseMultiScreenActivity::class.java) }
        binding.btnGetPremium.setOnClickListener { startAct(PacksActivity::class.java) }
        refresh()
        return binding.root
    }

    fun refresh() {
        // Each call starts its own coroutine. If two refreshes overlap, the one that finishes last
        // decides what the slider shows.
        CoroutineScope(Dispatchers.IO).launch {
            // Once the fragment is detached, context is null and the coroutine ends without
            // loading anything.
            val dao = LocalDb.dao(context ?: return@launch)
            val recent = CONSTANTS.CATEGORY_ID_RECENT_ADDED
            // Both lists come newest first; merged, the newest of either kind lead.
            val items = (dao.getMovies(recent, 0) + dao.getSeries(recent, 0))
                .sortedByDescending { if (it is MovieStream) it.added else (it as SeriesStream).added }
                .take(CONSTANTS.NUMBER_OF_RECENTLY_ADDED_RESULT)
            // The slider's items are replaced, not appended, so a repeated refresh does not
            // duplicate slides.
            sliderAdapter.renewItems(items)
        }
    }
}
