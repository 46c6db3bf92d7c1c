/*
 * Shows one series. onCreate draws the stream's own name, plot, genre, rating and cover, then
 * calls refresh. refresh fetches the panel info on an IO coroutine; onInfo overwrites the drawn
 * fields only where the info has values. onInfo also lists the non-empty seasons in numeric order
 * and selects the first. selectSeason sets the episodes adapter's season name before giving it
 * that season's episodes. The TMDB step then fetches "tv" credits and trailers through
 * MovieInfoActivity.fetchTmdb. model is shared between onInfo and selectSeason, so season taps
 * read the latest reply.
 */
package com.galvalio.x9xtream.infos

import android.os.Bundle
import androidx.core.view.isVisible
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.TypeAnyUtils
import com.galvalio.x9xtream.database.Credits
import com.galvalio.x9xtream.database.ModelSeriesInfo
import com.galvalio.x9xtream.database.Result
import com.galvalio.x9xtream.database.SeriesInfo
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.databinding.ActivitySeriesInfoBinding
import com.galvalio.x9xtream.home.adapters.EpisodesAdapter
import com.galvalio.x9xtream.home.adapters.PersonsAdapter
import com.galvalio.x9xtream.home.adapters.SeasonsAdapter
import com.galvalio.x9xtream.home.adapters.SliderBackdropAdapter
import com.galvalio.x9xtream.home.adapters.TMDBVideosAdapter
import com.galvalio.x9xtream.retrofit.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A series of an API playlist, opened with SeriesStream.toBundle(): the panel's get_series_info,
 * its seasons, and the chosen season's episodes (EpisodesAdapter plays, casts and downloads them);
 * then TMDB's cast, crew and trailers when the info names a TMDB id.
 */
class SeriesInfoActivity : BaseActivity() {
    lateinit var binding: ActivitySeriesInfoBinding
    private lateinit var stream: SeriesStream
    /**
     * Empty until the info arrives. selectSeason reads its seasons and episodes.
     */
    private var model = ModelSeriesInfo(arrayListOf(), null, null)
    private val seasonsAdapter = SeasonsAdapter()
    /**
     * Lazy, so the adapter is built on first use in onCreate and reads playlist and prefsX then.
     */
    private val episodesAdapter by lazy { EpisodesAdapter(playlist, prefsX) }
    private val castAdapter = PersonsAdapter()
    private val crewAdapter = PersonsAdapter()
    private val videosAdapter = TMDBVideosAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stream = SeriesStream.fromBundle(intent.extras) ?: return finish()
        binding = ActivitySeriesInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { finish() }
        binding.rv.adapter = seasonsAdapter
        binding.rvEpisodes.adapter = episodesAdapter
        binding.rvCast.adapter = castAdapter
        binding.rvCrew.adapter = crewAdapter
        binding.rvVideos.adapter = videosAdapter
        // A tapped season passes its key, the same text key that model.episodes uses.
        seasonsAdapter.onClick = { selectSeason(it) }
        binding.tvName.text = stream.name
        binding.tvPlot.text = stream.plot
        binding.tvGenre.text = stream.genre
        binding.ratingBar.rating = TypeAnyUtils.getRating(stream.rating)
        MyUtils.loadPoster(binding.ivLogo, stream.cover ?: "")
        refresh()
    }

    override fun refresh() {
        binding.pbLoading.isVisible = true
        // Hidden while loading, so a repeated refresh does not show a stale "empty" state.
        binding.tvEmpty.isVisible = false
        val url = playlist.getSeriesInfoUrl(stream.seriesId.toString())
        CoroutineScope(Dispatchers.IO).launch {
            // A failed request or broken JSON gives the empty model, shown as "no seasons".
            val json = runCatching { RetrofitClient.api.getString(url).execute().body() }.getOrNull()
            val info = ModelSeriesInfo.fromJson(json ?: "")
            withContext(Dispatchers.Main) { if (isMyActivityRunning()) onInfo(info) }
            // A non-empty tmdb field wins; otherwise an id is taken from the backdrop path.
            val tmdbId = info.info?.tmdb.takeUnless { it.isNullOrEmpty() }
                ?: TypeAnyUtils.extractTMDBIdFromBackdrop(info.info?.backdrop_path)
            // With no id, the cast, crew and video lists stay as they were.
            if (tmdbId.isEmpty()) return@launch
            val (credits, trailers) = MovieInfoActivity.fetchTmdb("tv", tmdbId)
            withContext(Dispatchers.Main) { if (isMyActivityRunning()) onTmdb(credits, trailers) }
        }
    }

    private fun onInfo(m: ModelSeriesInfo) {
        model = m
        binding.pbLoading.isVisible = false
        val info = m.info ?: SeriesInfo()
        // Only non-empty values replace what onCreate drew, so a sparse reply keeps the stream's
        // name, plot, genre and rating.
        info.name.takeUnless { it.isNullOrEmpty() }?.let { binding.tvName.text = it }
        info.plot.takeUnless { it.isNullOrEmpty() }?.let { binding.tvPlot.text = it }
        TypeAnyUtils.getGenre(info.genre).takeUnless { it.isEmpty() }?.let { binding.tvGenre.text = it }
        info.rating.takeUnless { it.isNullOrEmpty() }?.let { binding.ratingBar.rating = TypeAnyUtils.getRating(it) }
        // Release date, director and cast are always replaced, even by empty values.
        binding.tvReleaseDate.text = getString(R.string.release_date_1, info.releaseDate ?: "")
        binding.tvDirector.text = info.director
        binding.tvCast.text = info.cast
        val backdrops = TypeAnyUtils.getBackdrops(info.backdrop_path)
        binding.sliderView.isVisible = backdrops.isNotEmpty()
        binding.sliderView.setSliderAdapter(SliderBackdropAdapter().also { it.renewItems(backdrops) })

        // Read after the possible title update, so episodes carry the panel's name when there is
        // one.
        episodesAdapter.seriesName = binding.tvName.text.toString()
        episodesAdapter.defaultThumb = info.cover.takeUnless { it.isNullOrEmpty() } ?: stream.cover ?: ""
        // Season keys are numbers as text: "10" sorts after "9".
        val keys = m.episodes.orEmpty().filterValues { !it.isNullOrEmpty() }.keys
            .sortedWith(compareBy<String>({ it.toIntOrNull() ?: Int.MAX_VALUE }, { it }))
        // Empty seasons are dropped before sorting, and keys that are not numbers go last, ordered
        // as text. For example, "2", "10", "1", "x" become 1, 2, 10, x.
        seasonsAdapter.setList(keys)
        binding.tvEmpty.isVisible = keys.isEmpty()
        // With no seasons, the episode list is cleared so a repeated refresh leaves no stale rows.
        if (keys.isEmpty()) episodesAdapter.setList(listOf()) else selectSeason(keys.first())
    }

    private fun onTmdb(credits: Credits?, trailers: List<Result>) {
        castAdapter.setList(credits?.cast.orEmpty())
        crewAdapter.setList(credits?.crew.orEmpty())
        binding.sCrew.isVisible = !credits?.crew.isNullOrEmpty()
        binding.rvCrew.isVisible = binding.sCrew.isVisible
        videosAdapter.setList(trailers)
        binding.sVideos.isVisible = trailers.isNotEmpty()
        binding.rvVideos.isVisible = trailers.isNotEmpty()
    }

    private fun selectSeason(key: String) {
        seasonsAdapter.selected = key
        // The name comes from the seasons entry whose season_number equals the key; otherwise it
        // is "Season 3" for key "3".
        val name = model.seasons.orEmpty().firstOrNull { it.season_number == key }?.name
        episodesAdapter.seasonName = name.takeUnless { it.isNullOrEmpty() } ?: "Season $key"
        binding.tvTitle.text = episodesAdapter.seasonName
        // A key with no episodes gives an empty list.
        episodesAdapter.setList(model.episodes?.get(key).orEmpty())
    }
}
