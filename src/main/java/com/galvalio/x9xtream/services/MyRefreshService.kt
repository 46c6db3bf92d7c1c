package com.galvalio.x9xtream.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ToastUtils
import com.galvalio.x9xtream.ViewModel
import com.galvalio.x9xtream.business.parser.M3UParser
import com.galvalio.x9xtream.business.parser.toCategory
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.MyModificationsHelper
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.retrofit.RetrofitClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Refreshes the current playlist's live, movie and series content. The work runs in the
 * companion on Dispatchers.IO; starting the service does the same.
 */
class MyRefreshService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        forceRefresh(this)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        /** One refresh or M3U check at a time: they share ViewModel's lists. */
        private val lock = Mutex()

        /**
         * Replaces the database's content with the panel's (API playlist) or the M3U's. On failure
         * the old content stays and a toast tells so; on success the user's marks are restored
         * and CONSTANTS.ACTION_REFRESH is broadcast.
         */
        fun forceRefresh(context: Context) {
            val c = context.applicationContext
            CoroutineScope(Dispatchers.IO).launch {
                lock.withLock {
                    val playlist = LocalDb.dao(c).getCurrentPlaylist() ?: return@withLock
                    setRefreshing(true)
                    try {
                        if (playlist.isApiPlaylist) refreshApi(c, playlist) else refreshM3U(c, playlist)
                        MyModificationsHelper.restoreStreamModificationsFromFiles(c)
                        MyModificationsHelper.restoreCategoryModificationsFromFile(c)
                        c.sendBroadcast(Intent(CONSTANTS.ACTION_REFRESH).setPackage(c.packageName))
                    } catch (e: Throwable) {
                        MyUtils.log("refresh failed: ${e.message}")
                        ToastUtils.systemToast(c, if (playlist.isApiPlaylist) R.string.apis_data_refresh_failed else R.string.m3u_file_download_failed)
                    } finally {
                        setRefreshing(false)
                    }
                }
            }
        }

        /** Whether url downloads and holds M3U entries (for the M3U form); runs on the caller's IO. */
        suspend fun checkM3U(url: String): Boolean = lock.withLock { parseM3U(url) }

        private fun setRefreshing(value: Boolean) {
            App.refreshingTvs.postValue(value)
            App.refreshingMovies.postValue(value)
            App.refreshingSeries.postValue(value)
        }

        private fun get(url: String): String =
            RetrofitClient.api.getString(url).execute().body() ?: throw IOException("No answer from $url")

        private inline fun <reified T> list(url: String): List<T> =
            Gson().fromJson(get(url), TypeToken.getParameterized(List::class.java, T::class.java).type)

        /** Everything is read before anything is replaced, so a failing panel leaves the old rows. */
        private fun refreshApi(c: Context, p: Playlist) {
            val tvCats = list<Category>(p.getTvCatsUrl())
            val tvs = list<LiveTvStream>(p.getTvStreamsUrl())
            val movieCats = list<Category>(p.getMoviesCatsUrl())
            val movies = list<MovieStream>(p.movieStreamsUrl)
            val seriesCats = list<Category>(p.getSeriesCatsUrl())
            val series = list<SeriesStream>(p.getSeriesUrl()).onEach { it.added = it.lastModified }
            val dao = LocalDb.dao(c)
            dao.replaceTvs(tvCats, tvs)
            dao.replaceMovies(movieCats, movies)
            dao.replaceSeries(seriesCats, series)
        }

        /** Downloads and parses url into ViewModel's lists; false when that fails or finds no entry. */
        private fun parseM3U(url: String): Boolean {
            val text = runCatching { get(url) }.getOrNull() ?: return false
            M3UParser().parseFile(text.byteInputStream())
            return ViewModel.tvs.size + ViewModel.movies.size + ViewModel.series.size > 0
        }

        private fun refreshM3U(c: Context, p: Playlist) {
            if (!parseM3U(p.url)) throw IOException("M3U download failed: ${p.url}")
            val dao = LocalDb.dao(c)
            dao.replaceTvs(ViewModel.tvCats.map { it.toCategory(3) }, ViewModel.tvs.map { it.toTv() })
            dao.replaceMovies(ViewModel.moviesCats.map { it.toCategory(1) }, ViewModel.movies.map { it.toMovie() })
            dao.replaceSeries(ViewModel.seriesCats.map { it.toCategory(2) }, ViewModel.series.map { it.toSeries() })
        }
    }
}
