/*
 * Shows one movie. onCreate reads the stream or finishes, wires the adapters and buttons, and
 * draws the default model, which falls back to the stream's own name, rating and icon. It then
 * calls refresh. refresh fetches the panel info on an IO coroutine and draws it with onInfo. It
 * then finds a TMDB id and fetches credits and trailers for onTmdb. Both main-thread steps are
 * skipped when the activity is no longer running. model is shared state: play, download and
 * trailer read it at click time, so before the info arrives they use the stream's values.
 */
package com.galvalio.x9xtream.infos

import android.os.Bundle
import androidx.core.view.isVisible
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.TypeAnyUtils
import com.galvalio.x9xtream.confirmStoragePermissions
import com.galvalio.x9xtream.database.Credits
import com.galvalio.x9xtream.database.ModelMovieInfo
import com.galvalio.x9xtream.database.MovieInfo
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.Result
import com.galvalio.x9xtream.databinding.ActivityMovieInfoBinding
import com.galvalio.x9xtream.downloaded.DownloadersSheet
import com.galvalio.x9xtream.home.adapters.PersonsAdapter
import com.galvalio.x9xtream.home.adapters.SliderBackdropAdapter
import com.galvalio.x9xtream.home.adapters.TMDBVideosAdapter
import com.galvalio.x9xtream.justShow
import com.galvalio.x9xtream.retrofit.RetrofitClient
import com.galvalio.x9xtream.vionPlayer.VionPlayerActivity
import com.galvalio.x9xtream.vionPlayer.YoutubePlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A movie of an API playlist, opened with MovieStream.toBundle(): the panel's get_vod_info
 * (title, plot, genre, rating, backdrops...), then TMDB's cast, crew and trailers when the info
 * names a TMDB id.
 */
class MovieInfoActivity : BaseActivity() {
    lateinit var binding: ActivityMovieInfoBinding
    /**
     * Set at the top of onCreate. The finish path returns before any use.
     */
    private lateinit var stream: MovieStream
    /**
     * Replaced by onInfo. Until then its empty container extension makes playUrl use the stream's
     * extension.
     */
    private var model = ModelMovieInfo()
    private val castAdapter = PersonsAdapter()
    private val crewAdapter = PersonsAdapter()
    private val videosAdapter = TMDBVideosAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stream = MovieStream.fromBundle(intent.extras) ?: return finish()
        binding = ActivityMovieInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { finish() }
        binding.rvCast.adapter = castAdapter
        binding.rvCrew.adapter = crewAdapter
        binding.rvVideos.adapter = videosAdapter
        binding.btnPlay.setOnClickListener {
            // The title is read at click time, so it is the panel's name once the info has
            // arrived.
            VionPlayerActivity.play(this, binding.tvName.text.toString(), playUrl())
        }
        binding.btnDownload.setOnClickListener {
            confirmStoragePermissions { DownloadersSheet(playUrl(), binding.tvName.text.toString()).justShow(this) }
        }
        // The button is hidden when no trailer id exists, so the empty fallback is not reached by
        // a tap.
        binding.btnTrailer.setOnClickListener { YoutubePlayerActivity.launch(this, model.info?.youtube_trailer ?: "") }
        // Draws the stream's own data at once, before any network reply.
        onInfo(model)
        refresh()
    }

    /** The panel's own container extension wins over the one listed with the stream. */
    private fun playUrl(): String =
        playlist.getMoviePlayUrl(stream.streamId, model.movieData.containerExtension.ifEmpty { stream.containerExtension })

    override fun refresh() {
        binding.pbLoading.isVisible = true
        val url = playlist.getMovieInfoUrl(stream.streamId)
        CoroutineScope(Dispatchers.IO).launch {
            // A failed request or broken JSON gives the default model: the stream's own data stays.
            val json = runCatching { RetrofitClient.api.getString(url).execute().body() }.getOrNull()
            val info = ModelMovieInfo.fromJson(json ?: "")
            // Skipped when the activity has gone, so no dead views are touched.
            withContext(Dispatchers.Main) { if (isMyActivityRunning()) onInfo(info) }
            // A non-empty tmdb_id wins; otherwise an id is taken from the backdrop path.
            val tmdbId = info.info?.tmdb_id.takeUnless { it.isNullOrEmpty() }
                ?: TypeAnyUtils.extractTMDBIdFromBackdrop(info.info?.backdrop_path)
            // With no id from either source, the cast, crew and video lists stay empty.
            if (tmdbId.isEmpty()) return@launch
            val (credits, trailers) = fetchTmdb("movie", tmdbId)
            withContext(Dispatchers.Main) { if (isMyActivityRunning()) onTmdb(credits, trailers) }
        }
    }

    private fun onInfo(m: ModelMovieInfo) {
        model = m
        binding.pbLoading.isVisible = false
        val info = m.info ?: MovieInfo()
        // A missing or empty panel name falls back to the stream's name; plot falls back the same
        // way to the description.
        binding.tvName.text = info.name.takeUnless { it.isNullOrEmpty() } ?: stream.name
        binding.tvPlot.text = info.plot.takeUnless { it.isNullOrEmpty() } ?: info.description
        binding.tvGenre.text = TypeAnyUtils.getGenre(info.genre)
        // The panel's rating is preferred; an empty one uses the stream's rating.
        binding.ratingBar.rating = TypeAnyUtils.getRating(info.rating.takeUnless { it.isNullOrEmpty() } ?: stream.rating)
        binding.tvReleaseDate.text = getString(R.string.release_date_1, info.releasedate ?: "")
        binding.tvDuration.text = getString(R.string.duration_1, info.duration ?: "")
        binding.tvDirector.text = info.director
        binding.tvCast.text = info.cast
        // Poster chain: movie_image, then the stream icon, then an empty string.
        MyUtils.loadPoster(binding.ivLogo, info.movie_image.takeUnless { it.isNullOrEmpty() } ?: stream.streamIcon ?: "")
        val backdrops = TypeAnyUtils.getBackdrops(info.backdrop_path)
        binding.sliderView.isVisible = backdrops.isNotEmpty()
        // A fresh backdrop adapter is set on each call, so a refresh replaces the slides instead
        // of adding to them.
        binding.sliderView.setSliderAdapter(SliderBackdropAdapter().also { it.renewItems(backdrops) })
        binding.btnTrailer.isVisible = !info.youtube_trailer.isNullOrEmpty()
    }

    private fun onTmdb(credits: Credits?, trailers: List<Result>) {
        castAdapter.setList(credits?.cast.orEmpty())
        crewAdapter.setList(credits?.crew.orEmpty())
        // The crew heading and list share one visibility. The cast list has no such toggle and is
        // simply emptied.
        binding.sCrew.isVisible = !credits?.crew.isNullOrEmpty()
        binding.rvCrew.isVisible = binding.sCrew.isVisible
        videosAdapter.setList(trailers)
        binding.sVideos.isVisible = trailers.isNotEmpty()
        binding.rvVideos.isVisible = trailers.isNotEmpty()
    }

    companion object {
        /**
         * TMDB's credits and YouTube videos of a "movie" or "tv" id, on the calling (IO) thread; a
         * failed request gives null credits or no videos. TMDBVideosAdapter plays keys on YouTube,
         * so other sites' videos are left out.
         */
        fun fetchTmdb(type: String, id: String): Pair<Credits?, List<Result>> {
            // Each request fails on its own: failed credits leave null while the videos can still
            // arrive.
            val credits = runCatching { RetrofitClient.api.getCredits(type, id).execute().body() }.getOrNull()
            val videos = runCatching { RetrofitClient.api.getVideos(type, id).execute().body()?.results }.getOrNull()
            // Keeps videos with no site or a site equal to YouTube, ignoring case. "youtube"
            // stays; any other site is dropped.
            return credits to videos.orEmpty().filter { it.site.isNullOrEmpty() || it.site.equals("YouTube", true) }
        }
    }
}
