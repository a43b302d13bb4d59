/*
 * Runs the gallery end to end under Robolectric against FakeMediaStore. It covers folders,
 * drilling into a folder with native-ad rows, single and multi select, video and GIF filters, the
 * storage permission, reloads on MediaStore change, document trees, ad placement and the view
 * model's back stack. Tests open GalleryActivity either through GalleryBuilder from a host
 * activity or directly with a config extra. grid then pumps the main looper until the adapter
 * holds the expected data and lays the RecyclerView out so that view holders exist.
 */
package com.example.webelinxgallerylib

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.webelinxgallerylib.FakeMediaStore.Row
import com.example.webelinxgallerylib.adapters.GalleryAdapter
import com.example.webelinxgallerylib.adapters.holders.VideoHolder
import com.example.webelinxgallerylib.controllers.GalleryBuilder
import com.example.webelinxgallerylib.controllers.IMAGE_PICKER_CODE
import com.example.webelinxgallerylib.data.*
import com.example.webelinxgallerylib.Utils.DataRequestState.Success
import com.example.webelinxgallerylib.Utils.Utils
import com.example.webelinxgallerylib.viewmodels.GalleryViewModel
import com.google.android.gms.ads.AdView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Images 1..8 (newest 8) inserted out of order; 9 predates the cut-off; 2 is a GIF.
        FakeMediaStore.rows.clear()
        // Dates are 1_600_000_000 plus the id, so date order equals id order and newest first
        // gives 8 down to 1. Ids with remainder 2 mod 3 (2, 5, 8) go to Shots and the rest to
        // Camera.
        listOf(3L, 1, 4, 8, 5, 2, 7, 6).forEach {
            FakeMediaStore.rows += Row(it, if (it % 3 == 2L) "Shots" else "Camera", 1_600_000_000 + it, if (it == 2L) "image/gif" else "image/jpeg")
        }
        // Row 9 takes the default image kind and mime. The two video rows are dated after all the
        // images and match only a query on the video path.
        FakeMediaStore.rows += listOf(Row(9, "Old", 1_200_000_000), Row(20, "V", 1_600_000_020, kind = "video"), Row(21, "V", 1_600_000_021, kind = "video"))
        // Registered under the authority media, so the MediaStore Uris the gallery queries resolve
        // to FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
    }

    /**
     * Uses the builder route: the host starts the gallery for a result with IMAGE_PICKER_CODE, and
     * that recorded intent then builds the real GalleryActivity.
     */
    private fun open(builder: GalleryBuilder): GalleryActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        builder.with(host).openActivity(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(IMAGE_PICKER_CODE, started.requestCode)
        return Robolectric.buildActivity(GalleryActivity::class.java, started.intent).setup().get()
    }

    private fun open(config: GalleryConfiguration) = Robolectric.buildActivity(
        GalleryActivity::class.java, Intent(app, GalleryActivity::class.java).putExtra("config", config)).setup().get()

    /** Runs the main looper until [ready] holds for the adapter (the repo loads on Dispatchers.IO), then lays the grid out. */
    private fun grid(a: Activity, ready: (GalleryAdapter) -> Boolean = { it.itemCount > 0 }): RecyclerView {
        val rv = a.findViewById<RecyclerView>(R.id.gallery)
        // Runs up to 301 rounds of idle plus a 10 ms sleep, about three seconds, so a background
        // load can post back; the loop stops as soon as ready holds.
        for (i in 0..300) {
            shadowOf(getMainLooper()).idle()
            if (ready(rv.adapter as GalleryAdapter)) break
            Thread.sleep(10)
        }
        // A fixed 480×3000 layout gives every holder in these short lists a place, so
        // findViewHolderForAdapterPosition finds it.
        rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 3000)
        return rv
    }

    private fun items(rv: RecyclerView) = (rv.adapter as GalleryAdapter).data
    /**
     * A Uri ending in /7 yields 7; folder and ad entries are skipped.
     */
    private fun ids(rv: RecyclerView) = items(rv).filterIsInstance<UniversalMediaItem>().map { it.contentUri.lastPathSegment!!.toLong() }
    private fun holder(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
    private fun mark(rv: RecyclerView, i: Int) = holder(rv, i).findViewById<View>(R.id.selectedImg).visibility
    private fun done(a: Activity) = a.findViewById<Button>(R.id.doneBtn)
    private fun picture(v: View, id: Int) = v.findViewById<ImageView>(id).drawable

    @Test
    fun foldersOpenAndBackWalksUp() {
        val a = open(GalleryBuilder().setNativeAdId("ad-unit"))
        var rv = grid(a)
        val folders = items(rv).map { it as FolderItem }
        assertEquals("All", folders[0].name)
        assertEquals(setOf("Camera", "Shots"), folders.drop(1).map { it.name }.toSet())
        // Row 9 is absent from All even though its kind matches, so the folder listing drops rows
        // older than the cut-off.
        assertEquals((8L downTo 1).toList(), folders[0].files.map { (it as MediaStoreImage).id })
        assertEquals("All", holder(rv, 0).findViewById<TextView>(R.id.folderName).text)
        assertNotNull(picture(holder(rv, 0), R.id.folderImg))
        assertEquals(View.GONE, done(a).visibility)

        holder(rv, 0).performClick()
        rv = grid(a)
        // Eight images plus one ad make nine entries. The ad at index 6 takes span size 3 while
        // its neighbours take 1.
        assertTrue(items(rv)[6] is NativeAdItem)
        assertEquals(9, items(rv).size)
        val spans = (rv.layoutManager as GridLayoutManager).spanSizeLookup
        assertEquals(listOf(1, 3, 1), listOf(5, 6, 7).map { spans.getSpanSize(it) })
        val ad = (holder(rv, 6) as ViewGroup).getChildAt(0) as AdView
        // The ad view fills through posted work, hence the extra idle before its unit id and child
        // visibility are checked.
        shadowOf(getMainLooper()).idle()
        assertEquals("ad-unit" to View.VISIBLE, ad.adUnitId to ad.getChildAt(0).visibility)
        assertNotNull(picture(holder(rv, 0), R.id.galleryImg))
        assertEquals(View.VISIBLE, done(a).visibility)

        // The first back returns from the image listing to the three folders and keeps the
        // activity; the second, at the top level, finishes it.
        a.onBackPressed()
        rv = grid(a) { it.data[0] is FolderItem }
        assertEquals(3, items(rv).size)
        assertEquals(View.GONE, done(a).visibility)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun singleAndMultiSelectAndFlatLists() {
        var a = open(GalleryBuilder().setSingleSelect())
        var rv = grid(a)
        assertEquals(View.GONE, done(a).visibility)
        // In single-select mode a tap on a folder opens it with no Done button. A tap on an image
        // returns at once with that image's Uri: position 1 is id 7 because position 0 is 8.
        holder(rv, 0).performClick()
        rv = grid(a)
        assertEquals(View.GONE, done(a).visibility)
        holder(rv, 1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build(), shadowOf(a).resultIntent.data)
        // recreated (rotation): the system restores the fragment, and a pick still returns
        a = Robolectric.buildActivity(GalleryActivity::class.java, a.intent).setup().recreate().get()
        // After recreation, the first wait is enough for the folders. The second waits until the
        // opened folder has replaced them before an image is picked.
        holder(grid(a), 0).performClick()
        holder(grid(a) { it.data[0] !is FolderItem }, 1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)

        // Without folders the flat list includes row 9 at its end, and at most two items may be
        // selected.
        a = open(GalleryConfiguration().apply { showFolders = false; maxItemSelected = 2 })
        rv = grid(a)
        assertEquals((8L downTo 1).toList() + 9, ids(rv))
        assertEquals(View.VISIBLE, done(a).visibility)
        holder(rv, 0).performClick()
        assertEquals(View.VISIBLE, mark(grid(a), 0))
        holder(rv, 0).performClick()
        assertEquals(View.GONE, mark(grid(a), 0))
        // Taps on positions 0, 1 and 2 select the first two. The third tap does not select,
        // because the limit is 2, so its mark stays gone.
        for (i in 0..2) holder(rv, i).performClick()
        rv = grid(a)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), (0..2).map { mark(rv, it) })
        done(a).performClick()
        // The result carries the picked content Uris under selectedItems, in selection order.
        val picked = shadowOf(a).resultIntent.getSerializableExtra("selectedItems") as List<*>
        assertEquals(items(rv).take(2).map { (it as UniversalMediaItem).contentUri }, picked)

        // A video query lists only video rows, newest first (21, then 20), and binds them with
        // VideoHolder.
        rv = grid(open(GalleryConfiguration().apply { type = Type.VIDEO }))
        assertEquals(listOf(21L, 20), ids(rv))
        assertTrue(rv.findViewHolderForAdapterPosition(0) is VideoHolder)
        assertNotNull(picture(holder(rv, 0), R.id.galleryImg))
        // The GIF filter returns only row 2, the one image whose mime is image/gif.
        assertEquals(listOf(2L), ids(grid(open(GalleryConfiguration().apply { type = Type.GIF }))))
    }

    @Test
    fun storagePermission() {
        // With storage denied, the gallery shows a grant button instead of loading.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE)
        val a = open(GalleryBuilder())
        val grant = a.findViewById<Button>(R.id.grant_permission_button)
        assertEquals(View.VISIBLE, grant.visibility)
        grant.performClick()
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(READ_EXTERNAL_STORAGE, asked.requestedPermissions[0])

        // Sets whether the system would show a rationale, feeds one permission result to the
        // activity and returns the latest dialog, if any.
        fun answer(code: Int, result: Int, rationale: Boolean): AlertDialog? {
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, rationale)
            a.onRequestPermissionsResult(code, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(result))
            return ShadowAlertDialog.getLatestAlertDialog()
        }
        fun press(d: AlertDialog, which: Int) {
            d.getButton(which).performClick()
            shadowOf(getMainLooper()).idle()
        }

        // When a rationale is allowed, a denial shows the explanation dialog, and its positive
        // button asks again with a new request.
        var dialog = answer(asked.requestCode, PERMISSION_DENIED, true)!!
        assertEquals(a.getString(R.string.permission_storage), shadowOf(dialog).message)
        press(dialog, AlertDialog.BUTTON_POSITIVE)
        val again = shadowOf(a).lastRequestedPermission
        assertNotSame(asked, again)

        // With no rationale the denial counts as permanent. The dialog's positive button then
        // opens the app's details settings screen.
        dialog = answer(again.requestCode, PERMISSION_DENIED, false)!!
        assertEquals(a.getString(R.string.permission_storage_save_settings), shadowOf(dialog).message)
        press(dialog, AlertDialog.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        // A grant result loads the three folders and hides the grant button.
        answer(again.requestCode, PERMISSION_GRANTED, false)
        assertEquals(3, items(grid(a)).size)
        assertEquals(View.GONE, grant.visibility)

        // The negative button of the rationale dialog finishes the gallery.
        press(answer(asked.requestCode, PERMISSION_DENIED, true)!!, AlertDialog.BUTTON_NEGATIVE)
        assertTrue(a.isFinishing)
    }

    @Test
    fun mediaStoreChangeReloadsFolders() {
        val a = open(GalleryBuilder())
        holder(grid(a), 0).performClick()
        val opened = ids(grid(a) { it.data[0] !is FolderItem })
        // A new newest row in a new bucket. After notifyChange the gallery reloads to the folder
        // level with four folders.
        FakeMediaStore.rows += Row(30, "New", 1_700_000_000)
        app.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        val folders = items(grid(a) { it.itemCount == 4 }).map { it as FolderItem }
        assertEquals(30L, (folders[0].files[0] as MediaStoreImage).id)
        assertTrue(folders.any { it.name == "New" })
        // the listing it replaced is kept for back
        a.onBackPressed()
        assertEquals(opened, ids(grid(a) { it.data[0] !is FolderItem }))
        // a video list reloads as a video list
        val v = open(GalleryConfiguration().apply { type = Type.VIDEO })
        grid(v)
        // The change is notified on the images Uri, yet the reload still queries videos and shows
        // 22 first.
        FakeMediaStore.rows += Row(22, "V", 1_600_000_022, kind = "video")
        app.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        assertEquals(listOf(22L, 21, 20), ids(grid(v) { it.itemCount == 3 }))
    }

    @Test
    fun documentTreeListsItsFilesByName() {
        // FakeTree answers both the root document query and the children query. The listing must
        // come back sorted by name rather than in the provider's c, a, b order.
        Robolectric.setupContentProvider(FakeTree::class.java, "docs")
        val vm = GalleryViewModel(app)
        vm.loadDocuments(DocumentsContract.buildTreeDocumentUri("docs", "root"))
        shadowOf(getMainLooper()).idle()
        val files = (vm.data.value as Success).data.map { (it as CachingDocumentFile).name }
        assertEquals(listOf("a", "b", "c"), files)
    }

    /** A documents tree whose root holds the files c, a and b; a file's name is its id. */
    class FakeTree : ContentProvider() {
        /**
         * A Uri ending in children lists the three ids unsorted. Any other query returns one row
         * whose only column is the document id taken from the Uri.
         */
        override fun query(uri: Uri, projection: Array<String>?, s: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                if (uri.lastPathSegment == "children") listOf("c", "a", "b").forEach { addRow(arrayOf(it)) }
                else addRow(arrayOf(DocumentsContract.getDocumentId(uri)))
            }
        override fun onCreate() = true
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, args: Array<String>?) = 0
    }

    @Test
    fun nativeAdsComeAfterFirstRowsThenEveryBannerSpanRowsNeverLast() {
        // Builds n plain items, runs them through createListWithNativeAds and encodes the result
        // as i for an item and A for an ad.
        fun layout(n: Int, first: Int, span: Int) = Utils.createListWithNativeAds(
            ArrayList<UniversalItem>(List(n) { UniversalItem() }),
            GalleryConfiguration().apply { firstBannerAt = first; bannerSpan = span }
        ).map { if (it is NativeAdItem) "A" else "i" }.joinToString("")
        // Twelve items with first 1 and span 2 get ads after items 3 and 9. None follows item 12,
        // since an ad never ends the list.
        assertEquals("iii" + "A" + "iiiiii" + "A" + "iii", layout(12, 1, 2))
        // Six items with first 2 never reach the first ad's place, so none is added, and an empty
        // list stays empty.
        assertEquals("iiiiii", layout(6, 2, 4))
        assertEquals("", layout(0, 2, 4))
    }

    @Test
    fun backStackKeepsOnlyListingsAndPopsNewestFirst() {
        val vm = GalleryViewModel(app)
        // folder(n) holds n images, so the size of a popped listing tells which folder it came
        // from.
        fun folder(n: Int) = FolderItem("f$n", List(n) { MediaStoreImage(it.toLong(), "", java.util.Date(), android.net.Uri.EMPTY) })
        fun last() = (vm.getLastValue() as Success).data.size
        vm.folderSelected(folder(1))
        vm.folderSelected(folder(2))
        vm.folderSelected(FolderItem("g", listOf(), FolderItem.FolderType.GOOGLE_PHOTOS)) // leaves Start
        vm.folderSelected(folder(3))
        // Only successful listings are pushed: the Start left by the Google Photos folder is not
        // kept. Pops give folder 2's listing, then folder 1's, then empty results.
        assertEquals(listOf(2, 1, 0, 0), List(4) { last() })
    }
}
