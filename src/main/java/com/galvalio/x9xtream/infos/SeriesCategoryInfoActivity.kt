/*
 * Fills CategoryInfoActivity for series, passing catsType 2. inflate binds a SeriesAdapter with
 * the playlist and prefsX. items reads the category's series in the chosen item order. show
 * replaces the adapter's list.
 */
package com.galvalio.x9xtream.infos

import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.databinding.ActivitySeriesCategoryInfoBinding
import com.galvalio.x9xtream.home.adapters.SeriesAdapter

class SeriesCategoryInfoActivity : CategoryInfoActivity<SeriesStream>(2) {
    lateinit var binding: ActivitySeriesCategoryInfoBinding
    val adapter = SeriesAdapter()
    /**
     * A getter, so each category sheet uses the current preference.
     */
    override val catsOrder get() = prefsX.seriesCatsOrder

    override fun inflate() = ActivitySeriesCategoryInfoBinding.inflate(layoutInflater).also {
        binding = it
        adapter.mPlaylist = playlist
        adapter.mPrefsX = prefsX
        it.recyclerView.adapter = adapter
    }.root

    override fun items(categoryId: String) = dao.getSeries(categoryId, prefsX.seriesItemsOrder)
    override fun show(items: List<SeriesStream>) = adapter.setList(items, true)
}
