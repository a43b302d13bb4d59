/*
 * Checks MainActivity's main-screen actions once the loading screen is past. These are
 * interstitial pacing, camera capture and gallery pick opening the edit screen, storage denial,
 * and the two link buttons. The controller is built lazily and idled 9 s so the overlay is gone
 * before the first click, and click idles the looper so posted work runs. editedPhoto reads the
 * photo_uri argument of the current navigation entry only when that entry is the edit fragment.
 * answer replays the last permission request with a given result, after taking the permission
 * dialog off the started-activity queue.
 */
package com.mirevik

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity.RESULT_OK
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.navigation.findNavController
import com.example.webelinxgallerylib.controllers.IMAGE_PICKER_CODE
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.Type
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.OutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(9000) } }
    private val activity get() = controller.get()
    private val shadow get() = shadowOf(activity)

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun click(id: Int) = activity.findViewById<View>(id).performClick().also { idle() }
    private fun png(out: OutputStream) = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
    private fun editedPhoto() = activity.findNavController(R.id.nav_host_fragment_container).currentBackStackEntry!!
        .takeIf { it.destination.id == R.id.editFragment }?.arguments?.getString("photo_uri")
    private fun answer(result: Int) = shadow.lastRequestedPermission.let {
        shadow.nextStartedActivity // the permission dialog
        activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun everyNthActionShowsInterstitialAndEveryActionRuns() {
        val n = activity.resources.getInteger(R.integer.actionsToShowInterstitial)
        // With n = 3, calls 3 and 6 replace the ad while calls 1, 2, 4 and 5 keep it. Every click
        // still starts the link activity.
        for (call in 1..2 * n) {
            val ad = activity.interstitialAd
            click(R.id.more_apps_iv)
            assertNotNull(shadow.nextStartedActivity)
            // A shown ad closes at once; its close loads a new one.
            assertEquals(call % n == 0, ad !== activity.interstitialAd)
        }
        // a shown ad closes before its replacement has loaded: the next Nth action still runs
        val moreApps = activity.findViewById<View>(R.id.more_apps_iv)
        // After n − 1 idled clicks, the nth click is made and only one looper task runs, so the
        // next n clicks arrive before a replacement ad is ready. All 2n clicks must still start
        // the link activity.
        repeat(n - 1) { click(R.id.more_apps_iv) }
        moreApps.performClick()
        shadowOf(Looper.getMainLooper()).runOneTask()
        repeat(n) { moreApps.performClick() }
        assertEquals(2 * n, generateSequence { shadow.nextStartedActivity }.count())
    }

    @Test
    fun unloadedAdAtZeroIsShownOnTheNextCall() {
        val ad = activity.interstitialAd
        // While interstitialLoaded is false the ad stays in place across three clicks. The first
        // click after it is marked loaded shows and replaces it, and all four clicks open the
        // link.
        activity.interstitialLoaded = false
        repeat(3) { click(R.id.privacy_policy_iv) }
        assertSame(ad, activity.interstitialAd)
        activity.interstitialLoaded = true
        click(R.id.privacy_policy_iv)
        assertNotSame(ad, activity.interstitialAd)
        assertEquals(4, generateSequence { shadow.nextStartedActivity }.count())
    }

    @Test
    fun cameraPhotoOpensInEditScreen() {
        // FileProvider keeps its roots in a static cache, but each test has a new data dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // A camera activity registered for ACTION_IMAGE_CAPTURE with the default category, so the
        // app finds a camera to start.
        val camera = ComponentName("camera.app", "camera.app.Capture")
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        click(R.id.camera_iv)
        assertEquals(listOf(CAMERA), shadow.lastRequestedPermission.requestedPermissions.toList())
        answer(PERMISSION_GRANTED)
        val started = shadow.nextStartedActivityForResult
        val capture = started.intent
        // The output Uri is a FileProvider Uri for a file already created in the cache directory.
        // The test writes a PNG into it, as a camera would.
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertTrue(File(activity.cacheDir, photo.lastPathSegment!!).exists())
        activity.contentResolver.openOutputStream(photo)!!.use { png(it) }
        // the app is recreated while the camera app is open
        controller.recreate()
        // The result reaches the recreated activity with no data, so the photo Uri must have been
        // kept across recreation.
        shadow.callOnActivityResult(started.requestCode, RESULT_OK, null)
        idle()
        assertEquals(photo.toString(), editedPhoto())
    }

    @Test
    fun galleryPickOpensInEditScreen() {
        shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE)
        click(R.id.gallery_iv)
        // Storage is already granted, so no request is made and the picker starts directly.
        assertNull(shadow.lastRequestedPermission)
        val picker = shadow.nextStartedActivityForResult
        assertEquals(IMAGE_PICKER_CODE, picker.requestCode)
        val config = picker.intent.getSerializableExtra("config") as GalleryConfiguration
        // The picker is configured with three columns, single select, images only and the app's
        // native ad unit.
        assertEquals(listOf(3, true, Type.IMAGE, activity.getString(R.string.nativeAdMobPlacment)),
            listOf(config.spanCount, config.isSingleSelect, config.type, config.nativeAdId))
        val photo = Uri.fromFile(File(activity.cacheDir, "picked.png").apply { outputStream().use { png(it) } })
        shadow.receiveResult(picker.intent, RESULT_OK, Intent().setData(photo))
        idle()
        assertEquals(photo.toString(), editedPhoto())
    }

    @Test
    fun deniedStoragePermissionOpensNothing() {
        click(R.id.gallery_iv)
        assertEquals(listOf(READ_EXTERNAL_STORAGE), shadow.lastRequestedPermission.requestedPermissions.toList())
        // A denial leaves no activity started.
        answer(PERMISSION_DENIED)
        assertNull(shadow.nextStartedActivity)
    }

    @Test
    fun moreAppsAndPrivacyPolicyOpenTheirLinks() {
        // Each button starts an ACTION_VIEW intent whose data is its link string.
        for ((button, link) in listOf(R.id.more_apps_iv to R.string.more_apps_link, R.id.privacy_policy_iv to R.string.privacy_policy_link)) {
            click(button)
            val view = shadow.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(activity.getString(link), view.dataString)
        }
    }
}
