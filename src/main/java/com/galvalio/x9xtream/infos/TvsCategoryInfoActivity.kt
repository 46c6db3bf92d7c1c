/*
 * Live TV version of the category screen: inflate builds the layout and wires the list adapter,
 * items reads a category's channels from the database in the user's chosen order, and show puts
 * them in the list.
 */
package com.galvalio.x9xtream.infos

import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.databinding.ActivityTvsCategoryInfoBinding
import com.galvalio.x9xtream.home.adapters.TvsAdapter

class TvsCategoryInfoActivity : CategoryInfoActivity<LiveTvStream>(3) {
    lateinit var binding: ActivityTvsCategoryInfoBinding
    val adapter = TvsAdapter(showList = true)
    override val catsOrder get() = prefsX.tvsCatsOrder

    override fun inflate() = ActivityTvsCategoryInfoBinding.inflate(layoutInflater).also {
        binding = it
        // The adapter gets the playlist and settings before it is attached, so it has them when it
        // binds its first rows.
        adapter.playlist = playlist
        adapter.prefsX = prefsX
        it.recyclerView.adapter = adapter
    }.root

    override fun items(categoryId: String) = dao.getTvs(categoryId, prefsX.tvsItemsOrder)
    override fun show(items: List<LiveTvStream>) = adapter.setList(items, true)
}
