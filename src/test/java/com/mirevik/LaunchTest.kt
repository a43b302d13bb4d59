/*
 * Launches MainActivity as the launcher would and follows its loading screen. A circular progress
 * bar advances, an interstitial shows near the end and its close removes the overlay, and when no
 * ad loads the countdown removes the overlay by itself. Time is driven by idling the main looper
 * by set amounts measured against the loading_screen_max_time integer resource. The first test
 * also renders the final screen to a PNG.
 */
package com.mirevik

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.drawToBitmap
import com.dinuscxj.progressbar.CircleProgressBar
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /** Starts the app as Android does and writes what it then shows to target/main-screen.png. */
    @Test
    fun launchShowsMainScreenAfterLoadingOverlay() {
        val context = RuntimeEnvironment.getApplication()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()

        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val progress = activity.findViewById<CircleProgressBar>(R.id.progress_circular)
        assertNotNull(progress)
        idle(2000)
        val early = progress.progress
        idle(2000)
        // Progress is above zero after 2 s and still rising after 4 s.
        assertTrue(early > 0 && progress.progress > early)

        // The ad, filled at once, shows under 3 s left; its close removes the overlay.
        idle(max(activity) - 4000 - 3200)
        // With 4 s already idled, the clock is now at max − 3.2 s and the overlay remains. 400 ms
        // later (max − 2.8 s) it is gone, so the ad's close removed it, not the countdown.
        assertNotNull(activity.findViewById(R.id.progress_circular))
        idle(400)
        assertNull(activity.findViewById(R.id.progress_circular))
        assertEquals(1, content.childCount)

        for (id in listOf(R.id.camera_iv, R.id.gallery_iv, R.id.more_apps_iv, R.id.privacy_policy_iv)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        assertTrue(activity.findViewById<RelativeLayout>(R.id.banner_holder).getChildAt(0) is AdView)

        File("target").mkdirs()
        File("target/main-screen.png").outputStream().use {
            activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    @Test
    fun overlayGoesAtCountdownEndWhenNoAdLoads() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // Test-side trick: the ad's listener goes before the stand-in's posted fill runs.
        val screen = field(controller.get(), "loadingScreen")
        (field(screen, "interstitialAdMobAm") as InterstitialAd).adListener = null
        // With the listener removed before start, no fill reaches the loading screen, so only the
        // countdown can end it.
        val activity = controller.start().resume().visible().get()
        // At max − 200 ms the overlay stays; by max + 200 ms the countdown has removed it.
        idle(max(activity) - 200)
        assertNotNull(activity.findViewById(R.id.progress_circular))
        idle(400)
        assertNull(activity.findViewById(R.id.progress_circular))
    }

    /**
     * Reads a private field by reflection.
     */
    private fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun max(activity: MainActivity) = activity.resources.getInteger(R.integer.loading_screen_max_time).toLong()
}
