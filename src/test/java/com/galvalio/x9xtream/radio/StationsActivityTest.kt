/*
 * Robolectric tests cover the radio station list and player screens, served by stub servers. They
 * check loading a country's stations, case-insensitive search, a failing directory, empty
 * favorites, favorites toggled by long press, and playback through `PlaybackService` with the mini
 * player following it. `setUp` starts the stubs, points `App.prefsX` at them and creates the
 * service before any activity opens. Registering its binder lets every `MediaController` an
 * activity builds connect to it. `tearDown` destroys the service, then stops the stubs.
 * `waitUntil` idles the main looper and polls against a ten-second deadline.
 */
package com.galvalio.x9xtream.radio

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.media3.session.MediaSessionService
import org.robolectric.RuntimeEnvironment
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.databinding.LayoutRadioMiniPlayerBinding
import com.galvalio.x9xtream.stubs.StubServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class StationsActivityTest {
    /**
     * A getter, so each use fetches the current application, cast to `App`.
     */
    private val ctx get() = RuntimeEnvironment.getApplication() as App
    private lateinit var stubs: StubServers
    /**
     * Nullable so `tearDown` can skip destroying it when `setUp` failed before the service was
     * built.
     */
    private var service: ServiceController<PlaybackService>? = null

    @Before
    fun setUp() {
        stubs = StubServers.start()
        stubs.configure(App.prefsX!!)
        startService()
    }

    @After
    fun tearDown() {
        service?.destroy()
        stubs.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(cond: () -> Boolean) {
        // Wall-clock deadline of 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Lets MediaControllers (every list connects one) bind to a running PlaybackService, as the system would. */
    private fun startService() {
        // `create()` only runs `onCreate`. The binder from `onBind`, asked with
        // `MediaSessionService.SERVICE_INTERFACE`, is then what any bind to this component
        // receives.
        val controller = Robolectric.buildService(PlaybackService::class.java).create()
        service = controller
        shadowOf(ctx).setComponentNameAndServiceForBindService(ComponentName(ctx, PlaybackService::class.java),
            controller.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
    }

    /**
     * The country travels as intent extras through `Country.toBundle`.
     */
    private fun open(country: Country) = Robolectric.buildActivity(StationsActivity::class.java,
        Intent(ctx, StationsActivity::class.java).putExtras(country.toBundle())).setup().get()

    /**
     * The stub directory serves three working US stations, so three loaded items means the load
     * finished.
     */
    private fun openUs() = open(Country("United States", "US")).also { act -> waitUntil { act.list?.size == 3 } }

    private fun names(act: StationsActivity) = act.list!!.map { it.name }

    @Test
    fun listsTheCountrysWorkingStationsByName() {
        val act = openUs()
        assertEquals("United States", act.binding.tvName.text.toString())
        // The lowercase "jazz corner" sits between "Classic" and "Rock", so the order is by name
        // with case ignored.
        assertEquals(listOf("Classic Hall", "jazz corner", "Rock Antenna"), names(act))
        assertEquals(3, act.adapter.itemCount)
        assertEquals(View.GONE, act.binding.loading.visibility)
    }

    @Test
    fun searchFiltersByNameIgnoringCaseAndClearingShowsAll() {
        val act = openUs()
        // "JAZZ" matches only "jazz corner", because case is ignored.
        act.binding.etSearch.setText("JAZZ")
        waitUntil { act.list?.size == 1 }
        assertEquals(listOf("jazz corner"), names(act))
        // "an" matches only "Rock Antenna", through "Antenna".
        act.binding.etSearch.setText("an")
        waitUntil { act.list?.size == 1 && names(act) == listOf("Rock Antenna") }
        act.binding.etSearch.setText("")
        // An empty query brings back all three stations.
        waitUntil { act.list?.size == 3 }
    }

    @Test
    fun unreachableDirectoryEndsTheLoadingAndSaysSo() {
        // With the stubs stopped before the screen opens, the directory request fails.
        stubs.stop()
        val act = open(Country("United States", "US"))
        waitUntil { act.binding.loading.visibility == View.GONE }
        waitUntil { ShadowToast.getTextOfLatestToast() == act.getString(com.galvalio.x9xtream.R.string.failed_to_load) }
        // On failure the list stays null and the empty message stays hidden, so a failure is shown
        // differently from an empty result.
        assertEquals(null, act.list)
        assertEquals(View.GONE, act.binding.conEmpty.visibility)
    }

    @Test
    fun emptyFavoritesShowTheEmptyMessage() {
        // With no saved favorites, the favorites list shows the empty message and hides its own
        // favorites button.
        val act = open(Country.favorites(ctx))
        waitUntil { act.binding.loading.visibility == View.GONE }
        assertEquals(View.VISIBLE, act.binding.conEmpty.visibility)
        assertEquals(View.GONE, act.binding.btnFavorite.visibility)
    }

    @Test
    fun longPressTogglesAFavoriteKeptOnTheDevice() {
        val act = openUs()
        // Rows exist only after layout, so the test waits for three children.
        waitUntil { act.binding.recyclerView.childCount == 3 }
        // Row 1 is "jazz corner", given the name order.
        act.binding.recyclerView.getChildAt(1).performLongClick()
        idle()
        // A lambda re-reads the row each time, because rebinding after a change may give the row a
        // new view.
        val icon = { act.binding.recyclerView.getChildAt(1).findViewById<View>(com.galvalio.x9xtream.R.id.iv_favorite_icon)!! }
        assertEquals(View.VISIBLE, icon().visibility)
        assertEquals(listOf("jazz corner"), RadioFavoritesManager.retrieveAllFavorites(ctx).map { it.name })

        // The favorites open as their own list, and a new load of the country marks the station.
        act.binding.btnFavorite.performClick()
        val intent = shadowOf(act).nextStartedActivity
        val favorites = Robolectric.buildActivity(StationsActivity::class.java, intent).setup().get()
        waitUntil { favorites.list?.size == 1 }
        // The favorites list is marked by a fixed `iso_3166_1` constant rather than a real country
        // code.
        assertEquals(CONSTANTS.RADIO_FAVORITES_iso_3166_1, favorites.country!!.iso_3166_1)
        assertEquals(View.GONE, favorites.binding.conEmpty.visibility)
        // A fresh load of the US list marks the second station as a favorite.
        assertTrue(openUs().list!![1].isFavorite)

        // A second long press removes the favorite and hides the icon.
        act.binding.recyclerView.getChildAt(1).performLongClick()
        idle()
        assertEquals(View.GONE, icon().visibility)
        assertTrue(RadioFavoritesManager.retrieveAllFavorites(ctx).isEmpty())
    }

    @Test
    fun tappedStationPlaysThroughTheServiceAndTheMiniPlayerFollows() {
        // The controller is kept so the test can drive the list's lifecycle later.
        val listController = Robolectric.buildActivity(StationsActivity::class.java,
            Intent(ctx, StationsActivity::class.java).putExtras(Country("United States", "US").toBundle())).setup()
        val list = listController.get()
        waitUntil { list.binding.recyclerView.childCount == 3 }
        // Nothing plays yet: no mini player.
        assertEquals(0, list.binding.miniPlayerContainer.childCount)
        // A tap opens `RadioPlayerActivity`; pausing and stopping the list afterwards mimics it
        // being covered.
        list.binding.recyclerView.getChildAt(1).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(RadioPlayerActivity::class.java.name, intent.component!!.className)
        listController.pause().stop()

        val playerController = Robolectric.buildActivity(RadioPlayerActivity::class.java, intent).setup()
        val act = playerController.get()
        // Waits until the controller holds all three stations and the name is shown.
        waitUntil { act.mediaController?.mediaItemCount == 3 && act.binding.tvName.text.isNotEmpty() }
        val controller = act.mediaController!!
        // The queue starts at index 1, the tapped row, and is set to play.
        assertEquals(1, controller.currentMediaItemIndex)
        assertTrue(controller.playWhenReady)
        assertEquals("jazz corner", act.binding.tvName.text.toString())
        // The stream address comes from the request metadata and points at the second station's
        // stub stream.
        assertEquals(stubs.baseUrl + "/radio/stream/r2.wav", controller.currentMediaItem!!.requestMetadata.mediaUri.toString())

        // The next and previous buttons move between neighbouring stations in the queue.
        act.binding.btnNext.performClick()
        waitUntil { act.binding.tvName.text.toString() == "Rock Antenna" }
        act.binding.btnPrev.performClick()
        waitUntil { act.binding.tvName.text.toString() == "jazz corner" }
        // The broadcasts do the same through the service: next goes from index 1 to 2, and
        // previous goes back to 1.
        ctx.sendBroadcast(Intent(CONSTANTS.ACTION_NEXT_RADIO))
        waitUntil { controller.currentMediaItemIndex == 2 }
        ctx.sendBroadcast(Intent(CONSTANTS.ACTION_PREVIOUS_RADIO))
        waitUntil { controller.currentMediaItemIndex == 1 }
        // The toggle broadcast pauses playback; the on-screen toggle then resumes it.
        ctx.sendBroadcast(Intent(CONSTANTS.ACTION_TOGGLE_RADIO))
        waitUntil { !controller.playWhenReady }
        act.binding.btnToggle.performClick()
        waitUntil { controller.playWhenReady }

        // Back on the list, the mini player shows the station and drives the same playback.
        playerController.pause().stop()
        listController.restart().resume()
        waitUntil { list.binding.miniPlayerContainer.childCount == 1 }
        // In the background the list lets its controller go, and on its return connects anew.
        val first = list.mediaController!!
        listController.pause()
        assertFalse(first.isConnected)
        listController.resume()
        waitUntil { list.mediaController?.isConnected == true }
        // The mini player is bound from the container's only child.
        val mini = LayoutRadioMiniPlayerBinding.bind(list.binding.miniPlayerContainer.getChildAt(0))
        assertEquals("jazz corner", mini.tvSongName.text.toString())
        // The mini player's toggle pauses the same playback the list's controller sees.
        mini.btnToggle.performClick()
        waitUntil { list.mediaController?.playWhenReady == false }
        // A tap on the mini player's body opens the player screen again.
        mini.root.performClick()
        assertEquals(RadioPlayerActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // Close removes the mini player at once, and the controller then disconnects.
        mini.btnClose.performClick()
        assertEquals(0, list.binding.miniPlayerContainer.childCount)
        waitUntil { list.mediaController?.isConnected == false }
    }
}
