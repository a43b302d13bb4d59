/*
 * Drives the gallery's Google Photos folder against a local PhotosLibraryServer that serves a
 * pictures directory built in setup, holding an album Trip with two pictures and an empty album.
 * Setup registers an empty media provider so only All and Google Photos appear, grants storage and
 * opens GalleryActivity with Google Photos enabled. signIn taps the Google Photos folder and
 * answers the sign-in activity with an auth code, and await polls the view model's LiveData until
 * it leaves Start. One test follows the success path to an album's photos; the other checks that
 * each failure ends in Error with the progress overlay hidden.
 */
package com.example.webelinxgallerylib.googlephotos

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Images.Media
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.photoslibrary.PhotosLibraryServer
import com.example.webelinxgallerylib.GalleryActivity
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.Utils.DataRequestState
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem
import com.example.webelinxgallerylib.viewmodels.GalleryViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/**
 * Google Photos in the gallery, against the stand-in server (stubs/photoslibrary) on 127.0.0.1:443.
 * Conscrypt off: the server's SunJSSE fails to initialise when Conscrypt is the first provider.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class GooglePhotosTest {

    /**
     * Returns an empty cursor with the columns the gallery reads, so the device side yields no
     * image buckets.
     */
    class NoImages : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(Media._ID, Media.DISPLAY_NAME, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED))
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * The auth code the server accepts; signing in with any other code makes the token exchange
     * end in Error.
     */
    private val code = "4/server-auth-code"
    private lateinit var server: PhotosLibraryServer
    private lateinit var activity: GalleryActivity

    @Before
    fun startGallery() {
        // The pictures tree is rebuilt from scratch on each run. Two drawable PNGs become Trip's
        // photos, and Empty is an album without media.
        val pictures = File("target/photoslibrary/pictures").apply { deleteRecursively() }
        for (name in listOf("circle", "star")) {
            File("src/main/res/drawable/sticker_$name.png").copyTo(File(pictures, "Trip/$name.png"))
        }
        File(pictures, "Empty").mkdir()
        // Stopped in stopServer after each test, so each test starts its own server on the same
        // port.
        server = PhotosLibraryServer.start(443, File("target/photoslibrary/server.p12"), "changeit", pictures, code)

        Robolectric.setupContentProvider(NoImages::class.java, "media")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val config = GalleryConfiguration().apply {
            showGooglePhotosAlbum = true
            googlePhotosClientId = "client-id.apps.googleusercontent.com"
            googlePhotosSecretKey = "client-secret"
        }
        val intent = Intent(app, GalleryActivity::class.java).putExtra("config", config)
        activity = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun googlePhotosFolderSignsInAndListsAlbumsThenPhotos() {
        // Before sign-in the folder level lists only All and Google Photos.
        assertEquals(listOf("All", "Google Photos"), (await() as DataRequestState.Success).data.map { (it as FolderItem).name })
        signIn(code)
        val albums = (await() as DataRequestState.Success).data.map { it as FolderItem }
        // Each album becomes a folder. Trip's single file is its cover, served under the album's
        // media path.
        assertEquals(listOf("Empty", "Trip"), albums.map { it.name })
        val cover = "https://photoslibrary.googleapis.com/media/Trip/circle.png"
        assertEquals(cover, albums[1].files.single().contentUri.toString())
        val preview = holder(1).findViewById<ImageView>(R.id.folderImg)
        // Waits up to 200 idle rounds for the cover to be decoded and bound.
        repeat(200) { if ((preview.drawable as? BitmapDrawable)?.bitmap == null) idle() }
        assertNotNull("cover picture shown", (preview.drawable as BitmapDrawable).bitmap)

        holder(1).performClick().also { idle() }
        // Opening Trip lists both pictures, circle then star, and the overlay shown while loading
        // is gone.
        val photos = (await() as DataRequestState.Success).data
        assertEquals(listOf(cover, cover.replace("circle", "star")), photos.map { (it as UniversalMediaItem).contentUri.toString() })
        assertEquals(View.GONE, progress())
    }

    @Test
    fun failuresEndInErrorAndHideTheProgressOverlay() {
        await()
        holder(1).performClick().also { idle() }
        // A tap on Google Photos before sign-in starts the sign-in activity and shows the progress
        // overlay until a result comes back.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(View.VISIBLE, progress())
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, Intent())
        idle()
        assertEquals("cancelled sign-in", View.GONE, progress())

        // Back returns to the folder level so the Google Photos folder can be tapped again.
        activity.onBackPressed()
        await()
        signIn("4/some-other-code")
        assertTrue("bad token response", await() is DataRequestState.Error)
        assertEquals(View.GONE, progress())

        activity.onBackPressed()
        await()
        signIn(code)
        await()
        // Position 0 among the albums is Empty; opening it yields Error.
        holder(0).performClick()
        assertTrue("album without media items", await() is DataRequestState.Error)
        assertEquals(View.GONE, progress())

        // With the server stopped, two backs go from the album list to the folder level, and the
        // token request then cannot connect.
        server.stop()
        repeat(2) { activity.onBackPressed(); await() }
        signIn(code)
        assertTrue("token server unreachable", await() is DataRequestState.Error)
        assertEquals(View.GONE, progress())
    }

    /**
     * Checks that the sign-in intent carries the configured server client id, then answers it with
     * an account and an auth code.
     */
    private fun signIn(authCode: String) {
        holder(1).performClick().also { idle() }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.action)
        assertEquals("client-id.apps.googleusercontent.com", request.intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID))
        val result = Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "me").putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, authCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    private fun state() = ViewModelProvider(activity).get(GalleryViewModel::class.java).data.value

    /** Waits (bounded) until the gallery's data leaves the Start state. */
    private fun await(): DataRequestState<List<UniversalItem>>? {
        // Runs up to 500 rounds. Each reads the state, then idles 10 ms of looper time and sleeps
        // 10 ms so network work can post its result.
        repeat(500) { if (state() != null && state() !is DataRequestState.Start<*>) { idle(); return state() }; idle() }
        return state()
    }

    private fun idle() {
        // Advances the looper clock by 10 ms, then really sleeps, because the loading work runs
        // off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }

    private fun holder(position: Int) =
        activity.findViewById<RecyclerView>(R.id.gallery).findViewHolderForAdapterPosition(position)!!.itemView

    private fun progress() = activity.findViewById<View>(R.id.progressContainer).visibility
}
