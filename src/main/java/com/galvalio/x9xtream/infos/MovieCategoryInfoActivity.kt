/*
 * Fills CategoryInfoActivity for movies, passing catsType 1. inflate binds a MoviesAdapter with
 * the playlist and prefsX. items reads the category's movies in the chosen item order. show
 * replaces the adapter's list.
 */
package com.galvalio.x9xtream.infos

import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.databinding.ActivityMovieCategoryInfoBinding
import com.galvalio.x9xtream.home.adapters.MoviesAdapter

class MovieCategoryInfoActivity : CategoryInfoActivity<MovieStream>(1) {
    lateinit var binding: ActivityMovieCategoryInfoBinding
    val adapter = MoviesAdapter()
    /**
     * A getter, so each category sheet uses the current preference.
     */
    override val catsOrder get() = prefsX.movieCatsOrder

    override fun inflate() = ActivityMovieCategoryInfoBinding.inflate(layoutInflater).also {
        binding = it
        adapter.playlist = playlist
        adapter.prefsX = prefsX
        it.recyclerView.adapter = adapter
    }.root

    override fun items(categoryId: String) = dao.getMovies(categoryId, prefsX.movieItemsOrder)
    override fun show(items: List<MovieStream>) = adapter.setList(items, true)
}
