package com.galvalio.x9xtream.tmpa67

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.home.MainActivity
import com.galvalio.x9xtream.services.MyRefreshService
import com.galvalio.x9xtream.database.PlaylistDbHelper
import com.galvalio.x9xtream.stubs.StubServers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TmpUserTry {
    val ctx = RuntimeEnvironment.getApplication()
    fun idle(n: Int = 30) = repeat(n) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    fun dump(v: View, d: Int = 0): String = if (v is android.view.ViewGroup) (0 until v.childCount).joinToString("") { dump(v.getChildAt(it), d + 1) } else if (v is TextView && v.isShown && v.text.isNotEmpty()) "${v.text} | " else ""

    @Test
    fun tryIt() {
        val stubs = StubServers.start(); stubs.configure(App.prefsX!!)
        PlaylistDbHelper.login(ctx, Playlist(0, "Demo", "demo", "secret", stubs.baseUrl, "", 1)) { MyRefreshService.forceRefresh(ctx) }
        idle(100)
        for (nested in listOf(false, true)) {
            App.prefsX!!.tvsNested = nested; App.prefsX!!.moviesNested = nested; App.prefsX!!.seriesNested = nested
            val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            for (item in listOf(R.id.item_home, R.id.item_tvs, R.id.item_movies, R.id.item_series)) {
                act.binding.btmNav.selectedItemId = item
                idle()
                val root = act.window.decorView
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
                root.layout(0, 0, 1080, 6000)
                idle(5)
                println("NESTED=$nested TAB $item: " + dump(root))
            }
        }
        stubs.stop()
    }
}
