/*
 * Shows movie categories from the local database, either as a flat category list or as stacked
 * horizontal rows of movies, depending on prefs.moviesNested. refresh() picks the mode, shows the
 * loading view and starts a coroutine. That coroutine queries the dao on the IO dispatcher, then
 * switches to Main and stops if the fragment is no longer added. Both paths call loaded(), which
 * hides the loading view, while an observer mirrors App.refreshingMovies onto a separate progress
 * bar.
 */
package com.galvalio.x9xtream.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.core.view.isVisible
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.business.ARG_PARAM1
import com.galvalio.x9xtream.business.ARG_PARAM2
import com.galvalio.x9xtream.business.BaseFragment
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.LocalDb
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

class MoviesFragmentBackup : BaseFragment() {

    lateinit var binding: FragmentContentTabBinding

    private fun refreshCats() {
        CoroutineScope(Dispatchers.IO).launch {
            // Checked before requireContext(), which throws when the fragment is detached, because
            // opening the dao needs a context.
            if (context == null) return@launch

            val dao = LocalDb.dao(requireContext())

            val order = prefs.movieCatsOrder
            val cats = dao.getCats(1, order)
            adapter.setList(cats)

            withContext(Dispatchers.Main) {
                // The fragment can be removed while the query runs, and touching binding after
                // that would reach a view that is gone.
                if (!isAdded) return@withContext
                binding.recyclerView.adapter = adapter
                loaded()
            }
        }
    }

    var nestedList: ArrayList<Pair<Category, List<LiveTvStream>>>? = null
    private fun refreshNested() {
        CoroutineScope(Dispatchers.IO).launch {
            if (context == null) return@launch
            val dao = LocalDb.dao(requireContext())

            val list =
                dao.getMovieCatsWithStreams(prefs.movieCatsOrder, prefs.movieItemsOrder)

            withContext(Dispatchers.Main) {
                if (!isAdded) return@withContext

                // One horizontal row per category, inflated off the main thread
                for (pair in list) {
                    // Each row gets its own adapter, so each category keeps its own list of
                    // streams.
                    val moviesAdapter = MoviesAdapter(true)
                    moviesAdapter.playlist = playlist
                    moviesAdapter.prefsX = prefs
                    moviesAdapter.setList(pair.second)

                    // The inflate callback runs on the main thread, where binding the row and
                    // calling addView are allowed.
                    AsyncLayoutInflater(requireContext()).inflate(
                        R.layout.item_nested, binding.nestedContainer
                    ) { rootView, _, _ ->
                        val itemBinding = ItemNestedBinding.bind(rootView)
                        itemBinding.recyclerView.itemAnimator = null
                        itemBinding.recyclerView.adapter = moviesAdapter
                        itemBinding.tvName.text = pair.first.categoryName

                        // With a count of 12 this shows "12 More".
                        itemBinding.tvCount.text = "${pair.first.count} More"
                        itemBinding.btnMore.setOnClickListener {
                            // Opens the category screen with this row's category packed into a
                            // bundle.
                            startAct(
                                MovieCategoryInfoActivity::class.java,
                                Pair("", pair.first.toBundle())
                            )
                        }

                        binding.nestedContainer.addView(itemBinding.root)
                        // This runs once per row, so the loading view hides as soon as the first
                        // row is attached, and later calls repeat the same hide.
                        loaded()

                    }

                }
                // No categories: no row will hide the spinner.
                if (list.isEmpty()) loaded()
            }
        }

    }

    /**
     * Only hides the loading view; refresh() is what shows it again.
     */
    fun loaded() {
        binding.loading.isVisible = false
    }

    val adapter = CatsAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentContentTabBinding.inflate(inflater, container, false)

        // binding is assigned just above, and it has to be, because refresh() reads it and a
        // lateinit property throws if read before assignment.
        refresh()

        // Scoped to viewLifecycleOwner, so the observer stops when this fragment's view is
        // destroyed.
        App.refreshingMovies.observe(viewLifecycleOwner) {
            binding.pbRefreshing.isVisible = it
        }

        return binding.root
    }

    fun refresh() {
        binding.loading.isVisible = true

        // Only one of the two containers is visible at a time, matching the loader that runs next.
        if (prefs.moviesNested) {
            binding.nestedScrollview.isVisible = true
            binding.recyclerView.isVisible = false

            refreshNested()
        } else {
            binding.nestedScrollview.isVisible = false
            binding.recyclerView.isVisible = true

            refreshCats()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MoviesFragmentBackup().apply {
                // Stores both strings under ARG_PARAM1 and ARG_PARAM2 in the arguments bundle.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
