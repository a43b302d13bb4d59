/*
 * Base class for the edit-screen tests. Before each test, start builds and sets up a fresh
 * MainActivity, then advances the main Looper past the loading overlay's longest time. Tests then
 * call open, which writes a small JPEG and navigates to EditFragment with its URI, so f and b are
 * only usable after open. Helpers that cause UI work (tap, select, addSticker, open) idle the main
 * Looper afterward so posted work has run before asserting; touch does not idle, so its callers
 * idle themselves. The remaining helpers read state: popup list items, stickers in the overlay,
 * whether a string is on screen, and private fields by reflection.
 */
package com.mirevik.edit_screen

import android.graphics.Bitmap
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.navigation.findNavController
import com.mirevik.MainActivity
import com.mirevik.R
import com.mirevik.sticker_view.StickerView
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Starts the app, lets the loading overlay end, and opens the edit screen as the app does. */
@RunWith(RobolectricTestRunner::class)
abstract class EditScreen {
    lateinit var a: MainActivity
    lateinit var f: EditFragment
    /**
     * A getter rather than a stored value, so it always reads the binding of the current f.
     */
    val b get() = f.binding

    @Before fun start() {
        // FileProvider keeps its roots in a static cache, but each test here has a new data dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits the configured maximum loading time plus one more second, so the overlay is surely
        // gone before the test acts.
        idle(a.resources.getInteger(R.integer.loading_screen_max_time) + 1000L)
    }

    /**
     * Runs the main-Looper tasks that fall due within ms of clock time; tap, select and open use
     * the 100 ms default.
     */
    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A 40x20 JPEG, left half red, right half green, with the EXIF orientation given. */
    fun open(exif: Int = ExifInterface.ORIENTATION_NORMAL) {
        val file = File(a.cacheDir, "p.jpg")
        file.outputStream().use {
            // The 800 entries are 40x20 pixels row by row, so i % 40 is the column. Columns 0 to
            // 19 are red and columns 20 to 39 are green; for example, i = 65 is row 1, column 25,
            // which is green.
            Bitmap.createBitmap(IntArray(800) { i -> if (i % 40 < 20) Color.RED else Color.GREEN }, 40, 20, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        // The tag is written as the constant's decimal text; ORIENTATION_ROTATE_90, for example,
        // is written as "6".
        ExifInterface(file.path).run { setAttribute(ExifInterface.TAG_ORIENTATION, "$exif"); saveAttributes() }
        // The file URI goes as a string under photo_uri.
        nav().navigate(R.id.action_mainFragment_to_editFragment, bundleOf("photo_uri" to Uri.fromFile(file).toString()))
        // Idling lets the navigation create the fragment before the lookup below.
        idle()
        // Takes the primary navigation fragment inside the activity's primary navigation fragment.
        // The cast throws if that fragment is not EditFragment, for example when navigation did
        // not happen.
        f = a.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as EditFragment
    }

    fun nav() = a.findNavController(R.id.nav_host_fragment_container)
    /**
     * performClick runs the click listener at once, and the idle then lets whatever it posted run
     * before the caller asserts.
     */
    fun tap(v: View) { v.performClick(); idle() }
    /**
     * Coordinates are in v's own frame, and downTime, eventTime and metaState are 0. No idle
     * follows, so a caller that sends a gesture idles afterward.
     */
    fun touch(v: View, action: Int, x: Float, y: Float) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    /**
     * DOWN and UP at the same point with no move. The tests rely on this to select a sticker (it
     * moves to the top and shows its handles) without dragging it.
     */
    fun select(s: View) { touch(s, MotionEvent.ACTION_DOWN, 60f, 60f); touch(s, MotionEvent.ACTION_UP, 60f, 60f); idle() }
    fun items() = b.popupStickersListRv.children.toList()
    /**
     * Opens the sticker popup and taps item i, so i must be among the list's current children.
     */
    fun addSticker(i: Int = 0) { tap(b.btnStickersIv); tap(items()[i]) }
    /**
     * Keeps only StickerView children, in child order, which is drawing order; the last one is on
     * top.
     */
    fun stickers() = b.imageOverlayContainverFl.children.filterIsInstance<StickerView>().toList()
    /**
     * Searches the whole window, snackbars included, for views whose text contains the string,
     * ignoring case, as FIND_VIEWS_WITH_TEXT does.
     */
    fun shown(text: Int) = ArrayList<View>().also {
        a.window.decorView.findViewsWithText(it, a.getString(text), View.FIND_VIEWS_WITH_TEXT)
    }.isNotEmpty()
    /**
     * Reads the visibility of child 1, the control the tests tap to delete, as the sign that the
     * sticker's handles are shown.
     */
    fun handles(s: StickerView) = s.getChildAt(1).visibility

    @Suppress("UNCHECKED_CAST")
    fun <T> field(o: Any, name: String): T {
        var c: Class<*> = o.javaClass
        // Walks up the superclasses until one declares the name; a name no class declares ends in
        // an exception once the walk passes Object.
        while (c.declaredFields.none { it.name == name }) c = c.superclass
        // The cast to T is unchecked, so a wrong T only fails where the caller uses the value.
        return c.getDeclaredField(name).apply { isAccessible = true }.get(o) as T
    }
}
