package com.galvalio.x9xtream

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.galvalio.x9xtream.start.SpActivity
import com.galvalio.x9xtream.stubs.StubServers
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command (not part of the test suite): starts the stand-in servers, runs the
 * launcher activity, follows the screens it starts and saves a screenshot of the one it reaches
 * (-Dscreenshot=path, default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val stubs = StubServers.start()
        stubs.configure(App.prefsX!!)
        var activity: Activity = Robolectric.buildActivity(SpActivity::class.java).setup().get()
        repeat(10) {
            Thread.sleep(300)
            ShadowLooper.idleMainLooper()
            val next = shadowOf(activity).nextStartedActivity ?: return@repeat
            // A permission request is started too, with no component: the screen stays.
            val name = next.component?.className ?: return@repeat
            activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, next).setup().get()
        }
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot") ?: "target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Reached ${activity.javaClass.simpleName}; screenshot saved to ${file.absolutePath}")
        stubs.stop()
    }
}
