/*
 * Shows movie categories from the local database in one of two layouts, chosen by
 * prefs.moviesNested: a flat RecyclerView of categories, or a scroll view with one horizontal
 * movie row per category. Both paths query on the IO dispatcher, then switch to Main and touch
 * views only while the fragment is still added. In nested mode the full result is kept in
 * nestedList, and rows are inflated in batches as the user nears the bottom, with lastLoadedIndex
 * marking the last row added. The loading view is hidden after a list or batch is shown.
 */
package com.galvalio.x9xtream.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.business.ARG_PARAM1
import com.galvalio.x9xtream.business.ARG_PARAM2
import com.galvalio.x9xtream.business.BaseFragment
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.databinding.FragmentContentTabBinding
import com.galvalio.x9xtream.databinding.ItemNestedBinding
import com.galvalio.x9xtream.home.adapters.CatsAdapter
import com.galvalio.x9xtream.home.adapters.MoviesAdapter
import com.galvalio.x9xtream.infos.MovieCategoryInfoActivity
import com.galvalio.x9xtream.startAct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoviesFragment : BaseFragment() {
    lateinit var binding: FragmentContentTabBinding

    // List to hold nested categories
    var nestedList: ArrayList<Pair<Category, List<MovieStream>>>? = null

    // Adapter for list view
    val adapter: CatsAdapter = CatsAdapter()

    // Configuration for lazy loading
    val initialItemCount = 4
    val itemsPerLoad = 4
    /**
     * Starts at 3, the index of the last row in the first batch (rows 0 to 3).
     */
    var lastLoadedIndex = initialItemCount - 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentContentTabBinding.inflate(inflater, container, false)
        // refresh reads binding, so it must run after binding is assigned above.
        refresh()
        // Each emitted value toggles the refresh progress bar for as long as this view's lifecycle
        // is active.
        App.refreshingMovies.observe(viewLifecycleOwner) {
            binding.pbRefreshing.isVisible = it
        }
        return binding.root
    }

    fun refresh() {
        binding.loading.visibility = View.VISIBLE
        if (prefs.moviesNested) {
            binding.nestedScrollview.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            refreshNested()
        } else {
            binding.nestedScrollview.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            refreshCats()
        }
    }

    // Load categories in simple RecyclerView mode
    private fun refreshCats() {
        CoroutineScope(Dispatchers.IO).launch {
            // requireContext throws when the fragment is detached, so the coroutine stops early
            // instead.
            if (context == null) return@launch
            val items = LocalDb.dao(requireContext()).getCats(1, prefs.movieCatsOrder)
            // setList swaps the list on the main thread, before the adapter is attached below.
            adapter.setList(items)
            withContext(Dispatchers.Main) {
                if(isAdded) {
                    binding.recyclerView.adapter = adapter
                    loaded()
                }
            }
        }
    }

    // Load nested categories with movies
    private fun refreshNested() {
        CoroutineScope(Dispatchers.IO).launch {
            if (context == null) return@launch
            val list = LocalDb.dao(requireContext()).getMovieCatsWithStreams(prefs.movieCatsOrder, prefs.movieItemsOrder)
            // Kept in a field so that loadItems can read it later from the scroll listener.
            nestedList = list
            withContext(Dispatchers.Main) {
                if(isAdded) {
                    // Load first iteration of data
                    loadItems(0, initialItemCount)

                    // Scroll listener for lazy loading of additional categories
                    setWindowScrollListener(binding.nestedScrollview) {
                        val nestedScrollview = binding.nestedScrollview
                        val view = nestedScrollview.getChildAt(0)
                        // Distance left to scroll: with content 3000 tall, scrollY 2000 and a
                        // viewport 800 tall, diff is 200, which is under 300, so another batch
                        // loads.
                        val diff = view.height - nestedScrollview.scrollY - nestedScrollview.height
                        if (diff < 300 && (lastLoadedIndex < list.size - 1)) {
                            // The pre-increment starts the batch after the last loaded row. With
                            // lastLoadedIndex at 3, this loads rows 4 to 7, and loadItems then
                            // leaves it at 7.
                            loadItems(++lastLoadedIndex, itemsPerLoad)
                        }
                    }
                }
            }
        }
    }

    // Load and inflate UI elements for movies, categories and load genre name and more button
    fun loadItems(startIndex: Int, count: Int) {
        // Returns with no effect if refreshNested has not yet stored the query result.
        if(nestedList == null) return

        // The end is clamped to the list size. With 10 categories, start 8 and count 4, endIndex
        // is 10, so only rows 8 and 9 load.
        val endIndex = (startIndex + count).coerceAtMost(nestedList!!.size)
        for (i in startIndex until endIndex) {
            try {
                val item = nestedList!![i]
                val movieAdapter = MoviesAdapter(true)
                movieAdapter.playlist = playlist
                movieAdapter.prefsX = prefs
                movieAdapter.setList(item.second)

                val itemBinding = ItemNestedBinding.inflate(layoutInflater, binding.nestedContainer, false)
                    .also {
                        it.recyclerView.itemAnimator = null
                        it.recyclerView.adapter = movieAdapter
                        it.tvName.text = item.first.categoryName
                        it.tvCount.text = "${item.first.count} | More"
                        // Opens the category screen and passes the category as a bundle.
                        it.btnMore.setOnClickListener { _ ->
                            startAct(
                                MovieCategoryInfoActivity::class.java,
                                Pair("", item.first.toBundle())
                            )
                        }
                    }

                binding.nestedContainer.addView(itemBinding.root)
                // Advances only after the row is added. A row that throws is skipped, and the loop
                // moves on to the next index.
                lastLoadedIndex = i
            } catch (_: Exception) {
                // Nothing to do
            }
        }
        // Runs even when the range was empty, so the loading view is still hidden.
        loaded()
    }

    // Hide loading view
    fun loaded() {
        binding.loading.visibility = View.GONE
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MoviesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MoviesFragment().apply {
                // Stores the two strings in the fragment arguments under ARG_PARAM1 and
                // ARG_PARAM2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
