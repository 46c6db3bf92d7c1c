/*
 * Lists radio stations for one country, or the saved favorites, and keeps a mini player in sync
 * with a background media session. onCreate reads the Country from the intent extras, sets how
 * each row is bound, then calls refresh. refresh fills fullList from the network or from the
 * favorites store, and filter narrows fullList into list by name; both push their result to the
 * adapter. Each resume builds a MediaController for PlaybackService, and each pause releases it.
 * Tapping a row copies list and the position into the companion fields and then starts
 * RadioPlayerActivity.
 */
package com.galvalio.x9xtream.radio

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.annotation.OptIn
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.databinding.ItemRadioStationBinding
import com.galvalio.x9xtream.databinding.LayoutRadioMiniPlayerBinding
import com.galvalio.x9xtream.home.adapters.GenericAdapter
import com.galvalio.x9xtream.retrofit.RetrofitClient
import com.galvalio.x9xtream.showErrorToast
import com.galvalio.x9xtream.startAct
import com.galvalio.x9xtream.successToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StationsActivity : BaseActivity() {
    companion object {
        /**
         * Shared by every instance, so it outlives this screen; a tap sets it to the list on
         * screen, which may be a filtered one, not fullList.
         */
        var staticList = ArrayList<RadioStation>()
        /**
         * Index into staticList of the tapped station; -1 until the first tap.
         */
        var staticListPosition = -1;
    }
    lateinit var binding: com.galvalio.x9xtream.databinding.ActivityRadioListBinding
    /**
     * Parsed from the intent extras in onCreate; refresh dereferences it with !!, so it must be
     * set before refresh runs.
     */
    var country: Country? = null
    /**
     * Stations the adapter shows right now, either fullList or a filter result; stays null until
     * the first load ends.
     */
    var list: ArrayList<RadioStation>? = null
    /**
     * Unfiltered result of the last successful load, and the only source that filter searches.
     */
    var fullList: ArrayList<RadioStation>? = null
    /**
     * Latest filter coroutine; it is cancelled before a new one starts or the list is reloaded.
     */
    var filterJob: Job? = null
    /**
     * Row binding is supplied later in onCreate through setBindItemFunction.
     */
    val adapter = GenericAdapter<RadioStation, ItemRadioStationBinding>(
        RadioStation::class.java,
        ItemRadioStationBinding::inflate
    )

    @OptIn(UnstableApi::class)
    override fun onResume() {
        super.onResume()
        // Pairs with the release in onPause, so a controller is held only while the screen is
        // resumed.
        connectNow()
    }

    /** The controller asked for on the last resume, let go on pause. */
    private var controllerFuture: ListenableFuture<MediaController>? = null

    override fun onPause() {
        // Each resume connects a controller of its own, so this one is released in the background.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        // The player listeners read this field, not their own controller, so clearing it stops
        // them from redrawing the mini player after a pause.
        mediaController = null
        super.onPause()
    }

    @OptIn(UnstableApi::class)
    fun connectNow() {
        // Targets PlaybackService in this app's own package.
        val sessionToken = SessionToken(
            this@StationsActivity,
            ComponentName(this@StationsActivity.applicationContext, PlaybackService::class.java)
        )
        MyUtils.log("onConnected sessionToken = $sessionToken")
        val controllerFuture =
            MediaController.Builder(this@StationsActivity, sessionToken).buildAsync()
        this.controllerFuture = controllerFuture
        controllerFuture.addListener({
                    MyUtils.log("mediaController available")
                    // Released by a pause before it connected.
                    if (controllerFuture.isCancelled) return@addListener
                    val controller = controllerFuture.get()
                    // With no current item nothing is queued, so no mini player is inflated and no
                    // listener is added.
                    if (controller.currentMediaItem == null) {
                        return@addListener
                    }
                    val miniPlayerBinding = LayoutRadioMiniPlayerBinding.inflate(
                        layoutInflater,
                        binding.miniPlayerContainer,
                        false
                    )
                    // Clearing first keeps repeated resumes from stacking several mini players in
                    // the container.
                    binding.miniPlayerContainer.removeAllViews()
                    binding.miniPlayerContainer.addView(miniPlayerBinding.root)
                    mediaController = controller
                    mediaController?.let {
                        updateUi(it, miniPlayerBinding)
                    }

                    // Metadata, state and play-when-ready changes all lead to the same full redraw
                    // through updateUi.
                    controller.addListener(object : Player.Listener {
                        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                            super.onMediaMetadataChanged(mediaMetadata)
                            mediaController?.let {
                                updateUi(it, miniPlayerBinding)
                            }
                        }

                        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                            super.onPlayerStateChanged(playWhenReady, playbackState)
                            mediaController?.let {
                                updateUi(it, miniPlayerBinding)
                            }
                        }

                        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                            super.onPlayWhenReadyChanged(playWhenReady, reason)
                            mediaController?.let {
                                updateUi(it, miniPlayerBinding)
                            }
                        }
                    })
                }, MoreExecutors.directExecutor())
    }

    var mediaController: MediaController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = com.galvalio.x9xtream.databinding.ActivityRadioListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        country = Country.fromBundle(intent.extras)
        binding.tvName.text = country?.name
        // The favorites screen hides its own shortcut to the favorites screen.
        binding.btnFavorite.visibility = if (country?.iso_3166_1 == CONSTANTS.RADIO_FAVORITES_iso_3166_1) View.GONE else View.VISIBLE
        // Opens another StationsActivity for the favorites pseudo-country, passing its bundle
        // under an empty key.
        binding.btnFavorite.setOnClickListener { startAct(StationsActivity::class.java, "" to Country.favorites(this).toBundle()) }
        // The lambda's binding is the row binding and shadows the activity's binding field.
        adapter.setBindItemFunction { binding, item, position ->
            binding.tvName.text = item.name
            binding.tvName.isSelected = true
            // Clears the old logo so a recycled row doesn't show the previous station's image
            // while Glide loads.
            binding.ivLogo.setImageDrawable(null)
            binding.ivFavoriteIcon.visibility = if (item.isFavorite) View.VISIBLE else View.GONE;
            Glide.with(binding.root)
                .load(item.favicon)
                .placeholder(R.drawable.ic_radio)
                .into(binding.ivLogo)
            binding.root.setOnClickListener {
                // Does nothing while list is still null, before the first load has finished.
                staticList = list ?: return@setOnClickListener
                // position is the one captured when the row was bound.
                staticListPosition = position
             startAct(RadioPlayerActivity::class.java, "launchingWithIntentToPlay" to true);
            }
            // A long press toggles the favorite and rebinds the row; returning true consumes the
            // press so no click follows.
            binding.root.setOnLongClickListener {
                if(item.isFavorite){
                    RadioFavoritesManager.removeFromFavorites(this@StationsActivity,item)
                    adapter.notifyItemChanged(position)
                    showErrorToast(getString(R.string.remove_from_favorites));
                }else {
                    RadioFavoritesManager.addToFavorites(this@StationsActivity, item)
                    adapter.notifyItemChanged(position)
                    successToast(getString(R.string.add_to_favorites));
                }
                true
            }
        }
        binding.recyclerView.adapter = adapter
        // Starts the first load before the search watcher is attached.
        refresh()
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val currentString = binding.etSearch.text.toString()
                // Any edit refilters, and clearing the text reloads through refresh.
                filter(currentString)
            }
        })
    }

    fun filter(filterKey:String){
        // An empty query reloads through refresh instead of reusing fullList, and a filter still
        // running is dropped so it cannot land over the reloaded list.
        if(TextUtils.isEmpty(filterKey)){
            filterJob?.cancel()
            refresh()
            return;
        }
        filterJob?.cancel()
        // Runs off the main thread and reads fullList as it is when the loop runs.
        filterJob = CoroutineScope(Dispatchers.IO).launch {
            val filteredList = ArrayList<RadioStation>()
            fullList?.let {list->
                list.forEach {
                    // Case-insensitive substring match, for example the query "jazz" matches
                    // "Smooth Jazz FM".
                    if (it.name.lowercase().contains(filterKey.lowercase())) {
                        filteredList.add(it)
                    }
                }
            }
            // The adapter and list change together on the main thread, so a tap's position indexes
            // the same filtered list the user sees.
            withContext(Dispatchers.Main){
                adapter.submitList(filteredList)
                this@StationsActivity.list = filteredList
            }
        }
    }

    override fun refresh() {
        // The favorites pseudo-country reads only the local store and makes no network call.
        if(country!!.iso_3166_1 == CONSTANTS.RADIO_FAVORITES_iso_3166_1){
            CoroutineScope(Dispatchers.IO).launch {
                val favorites = RadioFavoritesManager.retrieveAllFavorites(this@StationsActivity)
                fullList = favorites
                withContext(Dispatchers.Main){
                    adapter.submitList(favorites)
                    list = favorites
                    binding.loading.visibility = View.GONE;
                    // The empty view is only ever shown here and is never hidden again by this
                    // method.
                    if(favorites.isEmpty()){
                        binding.conEmpty.visibility = View.VISIBLE;
                    }
                }
            }
            return;
        }
        // The base URL is read on the main thread before the coroutine starts.
        val baseUrl = prefsX.getString("BASE_URL")
        CoroutineScope(Dispatchers.IO).launch {
            country ?: return@launch
            // For code DE this asks for every German station (limit=-1), leaves out broken ones
            // and sorts them by name.
            val url =  baseUrl + "/json/stations/search?limit=-1&countrycode=" + country!!.iso_3166_1 + "&hidebroken=true&order=name"
            MyUtils.log(url)
            try {
                val response = RetrofitClient.api.getString(url).execute()
                // On a failed response or any exception, the loading indicator is hidden, an error
                // is shown and the lists are left unchanged.
                if(response.isSuccessful){
                    val stations = Gson().fromJson<ArrayList<RadioStation>>(response.body(), object : TypeToken<ArrayList<RadioStation>>() {}.type)
                    // Favorites are matched by stationuuid so the fetched objects can carry the
                    // flag.
                    val favorites = RadioFavoritesManager.retrieveAllFavorites(this@StationsActivity).map { it.stationuuid }
                    stations.forEach { it.isFavorite = it.stationuuid in favorites }
                    fullList = stations;
                    withContext(Dispatchers.Main){
                        adapter.submitList(stations)
                        list = stations;
                        binding.loading.visibility = View.GONE;
                    }
                } else error("HTTP ${response.code()}")
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.loading.visibility = View.GONE
                    showErrorToast(getString(R.string.failed_to_load))
                }
            }
        }
    }

    @OptIn(UnstableApi::class)
    @SuppressLint("UnsafeOptInUsageError")
    fun updateUi(mediaController: MediaController, miniPlayerBinding: LayoutRadioMiniPlayerBinding) {
        // These checks skip redraws while the activity is not in the foreground, since player
        // callbacks can still arrive then.
        if(isFinishing) return;
        if(isDestroyed) return;
        if(isPaused) return;
        if(isStopped) return;
        MyUtils.log("updateUi");
        val  mediaItem = mediaController.currentMediaItem;
        miniPlayerBinding.tvSongName.text = mediaItem?.mediaMetadata?.title;
        Glide.with(this@StationsActivity)
            .load(mediaItem?.mediaMetadata?.artworkUri)
            .placeholder(R.drawable.logo_with_bg)
            .into(miniPlayerBinding.ivLogo)
        // The icon reflects playWhenReady, meaning what was asked for rather than whether audio is
        // playing yet.
        miniPlayerBinding.btnToggle.setImageResource(if(mediaController.playWhenReady) R.drawable.vp_ic_playing else R.drawable.vp_ic_paused);
        // The listeners are set again on every redraw and always act on the controller passed in.
        miniPlayerBinding.btnToggle.setOnClickListener {
            val playWhenReady = mediaController.playWhenReady;
            mediaController.playWhenReady = !playWhenReady;
        }
        // Asks for radio playback to be cancelled by broadcast and removes the mini player at
        // once, without waiting for the player to react.
        miniPlayerBinding.btnClose.setOnClickListener {
            val closePlayerIntent = Intent(CONSTANTS.ACTION_CANCEL_RADIO)
            sendBroadcast(closePlayerIntent)
            (miniPlayerBinding.root.parent as ViewGroup).removeAllViews();
        }
        miniPlayerBinding.root.setOnClickListener {
            // Unlike a row tap, this starts the player without the launchingWithIntentToPlay
            // extra.
            startAct(RadioPlayerActivity::class.java);
        }
    }

}
