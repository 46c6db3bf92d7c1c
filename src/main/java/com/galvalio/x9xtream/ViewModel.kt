/*
 * Holds process-wide parsed M3U items and category names, split into TV, movies and series, plus a
 * loading flag.
 */
package com.galvalio.x9xtream

import androidx.lifecycle.MutableLiveData

import com.galvalio.x9xtream.business.parser.M3UItem

import java.util.TreeSet

class ViewModel {

    companion object {
        /**
         * TreeSet keeps the category names sorted and unique.
         */
        val tvCats = TreeSet<String>()
        val moviesCats = TreeSet<String>()
        val seriesCats = TreeSet<String>()

        val tvs = mutableListOf<M3UItem>()
        val movies = mutableListOf<M3UItem>()
        val series = mutableListOf<M3UItem>()

        val loading = MutableLiveData<Boolean>(true)
    }
}
