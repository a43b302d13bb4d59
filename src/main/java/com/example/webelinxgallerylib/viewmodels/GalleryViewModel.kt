/*
 * Holds the gallery screen's state: it builds image folders, asks the repository for images,
 * videos and GIFs, lists a document tree, or fetches Google Photos albums and media, and publishes
 * each result through data as a DataRequestState. Most entry points first push the current Success
 * listing onto a private back stack and post Start, then fill data from a coroutine or an OkHttp
 * callback with a list passed through Utils.createListWithNativeAds. showPreviousData pops that
 * stack to go back. The Google path needs initGoogleClient before handleGoogleAccount, which
 * either posts a sign-in intent or trades the account's server auth code for an access token that
 * onGooglePhotoAlbumClick reuses. One content observer, registered after the first completed load,
 * triggers reloads and is removed in onCleared.
 */
package com.example.webelinxgallerylib.viewmodels

import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.example.webelinxgallerylib.Utils.DataRequestState
import com.example.webelinxgallerylib.Utils.Utils
import com.example.webelinxgallerylib.data.CachingDocumentFile
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.MediaServerImage
import com.example.webelinxgallerylib.data.MediaStoreImage
import com.example.webelinxgallerylib.data.QueryParams
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem
import com.example.webelinxgallerylib.data.rest.MediaItemRequestParams
import com.example.webelinxgallerylib.data.toCachingList
import com.example.webelinxgallerylib.helpers.registerObserver
import com.example.webelinxgallerylib.repo.BasicRepo
import com.example.webelinxgallerylib.repo.network.networkService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.squareup.okhttp.Callback
import com.squareup.okhttp.FormEncodingBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import java.io.IOException
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.TimeUnit

import kotlin.reflect.KFunction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * repository is lateinit, so it must be assigned before loadImages(false), loadVideos or loadGifs,
 * because building the bound reference reads it; loadImages(true) and loadDocuments do not touch
 * it.
 */
class GalleryViewModel(application: Application) : AndroidViewModel(application) {

    val images: LiveData<List<MediaStoreImage>>
        get() = _images

    private val _images = MutableLiveData<List<MediaStoreImage>>()

    val data: LiveData<DataRequestState<List<UniversalItem>>>
        get() = _data

    /**
     * One stream serves every listing kind (folders, images, albums, documents), so each new load
     * replaces whatever the UI was showing.
     */
    private val _data: MutableLiveData<DataRequestState<List<UniversalItem>>> = MutableLiveData()
    lateinit var repository: BasicRepo
    private var contentObserver: ContentObserver? = null
    /**
     * Written by loadDocuments just before loadDirectory is queued, so it is initialised whenever
     * loadDirectory reads it.
     */
    private lateinit var dirUri: Uri
    /**
     * Set only from handleGoogleAccount's token response; onGooglePhotoAlbumClick reads it inside
     * its try, so an album click before any token arrives ends as DataRequestState.Error.
     */
    private lateinit var googlePhotosAccessToken: String
    val galleryConfiguration: LiveData<GalleryConfiguration>
        get() {
            return _galleryConfiguration
        }

    private val _queryParamsData = MutableLiveData<QueryParams>()
    /**
     * Starts with a default GalleryConfiguration, and setGalleryConfiguration only stores non-null
     * values, so the value!! reads throughout never see null.
     */
    private val _galleryConfiguration: MutableLiveData<GalleryConfiguration> by lazy {
        MutableLiveData<GalleryConfiguration>().apply {
            value = GalleryConfiguration()
        }
    }
    /**
     * Back stack of earlier Success listings, newest last; only putPrevValue pushes and only
     * getLastValue pops. The list is changed in place without setting a new value, so the LiveData
     * only serves as a holder.
     */
    private val _prevData: MutableLiveData<ArrayList<DataRequestState<List<UniversalItem>>>> = MutableLiveData()


    private val _googleIntent = MutableLiveData<Intent>()
    val googleIntent: LiveData<Intent>
        get() = _googleIntent
    /**
     * Built by initGoogleClient; handleGoogleAccount without an account reads it, so
     * initGoogleClient must run first.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * Pops the newest saved listing, or returns an empty Success when nothing is saved; the cast
     * holds because putPrevValue stores only Success values. Example: loadImages shows A, then
     * folderSelected pushes A and shows B, so the stack is [A]; the first pop yields A, the next
     * an empty list.
     */
    fun getLastValue(): DataRequestState<List<UniversalItem>> {
        if (_prevData.value?.isNotEmpty() == true) {
            return _prevData.value?.removeAt(_prevData.value!!.size - 1) as DataRequestState.Success<List<UniversalItem>>
        }
        return DataRequestState.Success(ArrayList())
    }

    /**
     * Null, Start and Error states are dropped, so only finished listings can be returned to.
     * Nothing bounds the stack or filters duplicates: a listing pushed twice is popped twice.
     */
    private fun putPrevValue(prevValue: DataRequestState<List<UniversalItem>>?) {
        if (prevValue != null && prevValue is DataRequestState.Success)
            if (_prevData.value == null) {
                _prevData.value = ArrayList()
                _prevData.value?.add(prevValue)
            } else
                _prevData.value?.add(prevValue)
    }

    /**
     * Saves the listing on screen, posts Start, then loads either the folders grouped by
     * queryFolders or the repository's flat image list.
     */
    fun loadImages(showFolders: Boolean) {
        putPrevValue(_data.value)
        _data.postValue(DataRequestState.Start())
        if (showFolders) {
            loadData(::queryFolders)
        } else {
            loadData(repository::queryImages)
        }
    }

    fun loadVideos() {
        putPrevValue(_data.value)
        _data.postValue(DataRequestState.Start())
        loadData(repository::queryVideos)
    }

    fun loadGifs() {
        putPrevValue(_data.value)
        _data.postValue(DataRequestState.Start())
        loadData(repository::queryGif)
    }

    /**
     * Unlike the other loaders it neither saves the current listing nor posts Start, so
     * showPreviousData cannot return to the listing this replaces.
     */
    fun loadDocuments(uri: Uri) {
        dirUri = uri
        loadData(::loadDirectory)
    }

    /**
     * Runs whatToLoad in viewModelScope, so the work is cancelled when the model is cleared; each
     * function picks its own dispatcher, as queryFolders does with Dispatchers.IO. The result goes
     * through Utils.createListWithNativeAds with the current configuration and is posted as
     * Success.
     */
    fun loadData(whatToLoad: KFunction<List<UniversalItem>>) {
        viewModelScope.launch {
            // The passed reference is always a suspend function without parameters
            val loadedData: List<UniversalItem> = (whatToLoad as suspend () -> List<UniversalItem>)()
            val listWithNativeAds = Utils.createListWithNativeAds(
                loadedData as ArrayList<UniversalItem>,
                _galleryConfiguration.value!!
            )
            _data.postValue(DataRequestState.Success(listWithNativeAds))
            // The observer is registered only once, on the first completed load. Any later change
            // to external images reloads what was loaded first, and the listing it replaces is
            // saved for showPreviousData.
            if (contentObserver == null) {
                contentObserver = getApplication<Application>().contentResolver.registerObserver(
                    MediaStore.Images
                        .Media.EXTERNAL_CONTENT_URI
                ) {
                    putPrevValue(_data.value)
                    loadData(whatToLoad)
                }
            }
        }
    }

    /**
     * Reads every external image added on or after a fixed cutoff from Utils.dateToTimestamp,
     * newest first, grouped by bucket display name. The result holds an "All" folder at index 0
     * with every image, an optional Google Photos entry at index 1, then one folder per bucket in
     * HashMap key order, so bucket folders are not sorted by name or date. Images inside each
     * folder keep the cursor's newest-first order. A null cursor gives an empty list with no "All"
     * folder.
     */
    private suspend fun queryFolders(): List<FolderItem> {
        val folders = arrayListOf<FolderItem>()
        withContext(Dispatchers.IO) {

            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED
            )

            val selection = "${MediaStore.Images.Media.DATE_ADDED} >= ?"

            val selectionArgs = arrayOf(
                Utils.dateToTimestamp(22, 10, 2008).toString()
            )

            val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"
            val images = HashMap<String, ArrayList<MediaStoreImage>>()
            val allImages = ArrayList<MediaStoreImage>()
            getApplication<Application>().contentResolver.query(
                MediaStore.Images
                    .Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                val bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)

                Log.i(TAG, "Found ${cursor.count} images")
                while (cursor.moveToNext()) {

                    // Here we'll use the column indexs that we found above.
                    val id = cursor.getLong(idColumn)
                    val dateAddedSec = cursor.getLong(dateColumn)
                    // DATE_ADDED is in seconds while Date takes milliseconds, e.g. 1,600,000,000 s
                    // becomes 1,600,000,000,000 ms.
                    val dateAddedMillis = TimeUnit
                        .SECONDS
                        .toMillis(dateAddedSec)
                    val dateAdded = Date(dateAddedMillis)
                    val displayName = cursor.getString(nameColumn)
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    /*
					We get the item's content URI using ContentUris.withAppendedId and the image's MediaStore ID.
					 */
                    val image = MediaStoreImage(id, displayName, dateAdded, contentUri)
                    allImages.add(image)

                    // A bucket's list is created for its first image and later images of the same
                    // bucket are appended, so every image sits in exactly one bucket list as well
                    // as in allImages.
                    if (!images.containsKey(cursor.getString(bucketColumn))) {
                        images[cursor.getString(bucketColumn)] = ArrayList()
                    }

                    images[cursor.getString(bucketColumn)]!!.add(image)
                    Log.v(TAG, "Added image: $image")
                }
                images.keys.forEach {
                    folders.add(
                        FolderItem(it, ArrayList(images[it]!!))
                    )
                }
                folders.add(0, FolderItem("All", allImages))
                // An empty placeholder of type GOOGLE_PHOTOS, added only when the configuration
                // asks for it.
                if (_galleryConfiguration.value!!.showGooglePhotosAlbum) {
                    folders.add(1, FolderItem("Google Photos", ArrayList(), FolderItem.FolderType.GOOGLE_PHOTOS))
                }
                Log.v(TAG, "Found ${folders.size} images")

            }
            Log.v(TAG, "Found ${folders.size} images")

        }
        return folders
    }

    /**
     * Lists dirUri, the tree that loadDocuments was given. Entries are sorted by name, and a null
     * name sorts first.
     */
    private suspend fun loadDirectory(): List<CachingDocumentFile> {
        // A null root yields an empty list rather than an error.
        val rootTree = DocumentFile.fromTreeUri(getApplication(), dirUri)
        if (rootTree != null) {
            val result = rootTree.listFiles().toCachingList().toMutableList()
            if (result.size > 1)
                result.sortBy { it.name }
            return result
        }
        return ArrayList()
    }

    /**
     * Removes the single observer loadData may have registered; if no load ever completed, there
     * is nothing to remove.
     */
    override fun onCleared() {
        contentObserver?.let {
            getApplication<Application>().contentResolver.unregisterContentObserver(it)
        }
    }

    /**
     * Uses setValue, not postValue, so it must be called on the main thread. A STORAGE folder is
     * shown at once without a new query, since queryFolders already collected its files.
     */
    fun folderSelected(folderItem: FolderItem) {
        putPrevValue(_data.value)
        _data.value = DataRequestState.Start()
        when (folderItem.folderType) {
            FolderItem.FolderType.STORAGE -> {
                val listWithAds = Utils.createListWithNativeAds(
                    ArrayList<UniversalItem>().apply { addAll(folderItem.files) },
                    _galleryConfiguration.value!!
                )

                _data.value = DataRequestState.Success(listWithAds)
            }
            FolderItem.FolderType.GOOGLE_PHOTOS -> {

            }
            FolderItem.FolderType.GOOGLE_PHOTOS_FOLDER -> {

            }
        }
    }

    /**
     * Only later reads see the new value: initGoogleClient, the token request and each
     * createListWithNativeAds call read it when they run, so listings already shown keep the old
     * configuration.
     */
    fun setGalleryConfiguration(config: GalleryConfiguration) {
        _galleryConfiguration.value = config
    }

    /**
     * Saves the current listing and posts Start in both paths. Without an account it posts the
     * client's sign-in intent on googleIntent. With one it sends acct.serverAuthCode, the
     * configured client id and secret to Google's OAuth token endpoint, then lists the user's
     * albums.
     */
    fun handleGoogleAccount(acct: GoogleSignInAccount? = null) {
        putPrevValue(_data.value)
        _data.value = DataRequestState.Start()

        if (acct != null) {

            val client = OkHttpClient()
            val requestBody = FormEncodingBuilder()
                .add("grant_type", "authorization_code")
                .add("client_id", _galleryConfiguration.value!!.googlePhotosClientId
                )
                .add("client_secret", _galleryConfiguration.value!!.googlePhotosSecretKey
                )
                .add("redirect_uri", "")
                .add("code", "${acct.serverAuthCode}")
                .build()
            // enqueue runs the request off the calling thread and calls back on an OkHttp worker
            // thread, which is why both callbacks use postValue.
            client.newCall(
                Request.Builder().url("https://www.googleapis.com/oauth2/v4/token")
                    .post(requestBody)
                    .build()
            ).enqueue(object : Callback {
                override fun onFailure(request: Request, e: IOException) {
                    Log.i("", "")
                    _data.postValue(DataRequestState.Error(e))
                }

                override fun onResponse(response: Response) {
                    try {
                        // A body that is not JSON or lacks access_token throws JSONException and
                        // is posted as Error; the album request starts only after the token is
                        // stored.
                        val jsonResponse = JSONObject(response.body().string())
                        googlePhotosAccessToken = jsonResponse.getString("access_token")
                        // A network failure or a null title or id on any album throws inside this
                        // coroutine, and the catch below posts it as Error.
                        viewModelScope.launch(Dispatchers.IO) {
                            try {
                                val albumsList = ArrayList<FolderItem>()
                                val response = networkService.getAlbums(
                                    authorizationHeader = "Bearer $googlePhotosAccessToken"
                                )
                                // A null album list gives an empty Success listing, not an error.
                                if (response.albums != null) {
                                    for (album in response.albums) {
                                        // Each album becomes a GOOGLE_PHOTOS_FOLDER item whose
                                        // only file is its cover image and whose folderId is the
                                        // album id that onGooglePhotoAlbumClick later searches by.
                                        val imageToLoad = MediaServerImage(
                                            uri = Uri.parse(album.coverPhotoBaseUrl)
                                        )
                                        val images = arrayListOf<UniversalMediaItem>()
                                        images.add(imageToLoad)
                                        albumsList.add(
                                            FolderItem(
                                                album.title!!,
                                                images,
                                                FolderItem.FolderType.GOOGLE_PHOTOS_FOLDER,
                                                album.id!!
                                            )
                                        )
                                    }
                                }
                                val itemsList = ArrayList<UniversalItem>().apply {
                                    addAll(albumsList)
                                }
                                val listWithAds = Utils.createListWithNativeAds(
                                    itemsList,
                                    _galleryConfiguration.value!!
                                )
                                _data.postValue(DataRequestState.Success(listWithAds))
                            } catch (e: Exception) {
                                Log.i("", "")
                                _data.postValue(DataRequestState.Error(e))
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        _data.postValue(DataRequestState.Error(e))
                    }

                }
            })
        } else {
            val signInIntent = mGoogleSignInClient.signInIntent
            _googleIntent.postValue(signInIntent)
        }

    }

    /**
     * Requests a server auth code for the configured client id together with the read-only Photos
     * library scope; that code is what handleGoogleAccount exchanges. The configuration is read
     * once here, so call this after setGalleryConfiguration.
     */
    fun initGoogleClient() {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(_galleryConfiguration.value!!.googlePhotosClientId
                )
                .requestScopes(Scope("https://www.googleapis.com/auth/photoslibrary.readonly"))
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(getApplication<Application>(), gso)
    }

    /**
     * Searches the media items of folderItem.folderId with the stored token and maps each to a
     * MediaServerImage built from its id and baseUrl. A null response gives an empty listing; a
     * null mediaItems list, a network failure or a missing token throws inside the coroutine and
     * is posted as Error.
     */
    fun onGooglePhotoAlbumClick(folderItem: FolderItem) {
        putPrevValue(_data.value)
        _data.value = DataRequestState.Start()
        try {
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val mediaItemsRequest = MediaItemRequestParams(
                        folderItem.folderId
                    )
                    val response =
                        networkService.searchMediaItems(
                            params = mediaItemsRequest,
                            authorizationHeader = "Bearer $googlePhotosAccessToken"
                        )
                    val imagesList = LinkedList<MediaServerImage>()
                    if (response != null) {
                        response.mediaItems!!.forEach {
                            val id = it.id
                            val baseUrl = it.baseUrl
                            val imageUri = Uri.parse(baseUrl)
                            imagesList.add(MediaServerImage(id, imageUri))
                        }
                    }
                    val itemsList = ArrayList<UniversalItem>()
                    itemsList.addAll(imagesList)
                    val listWithAds = Utils.createListWithNativeAds(
                        itemsList, _galleryConfiguration.value!!
                    )
                    _data.postValue(DataRequestState.Success(listWithAds))
                } catch (e: Exception) {
                    _data.postValue(DataRequestState.Error(e))
                    Log.i("", "")
                }

            }
        } catch (e: JSONException) {
            e.printStackTrace()
            _data.postValue(DataRequestState.Error(e))

        }
    }

    /**
     * Does not save the current listing first, so going back drops it; with an empty stack an
     * empty Success list is shown. postValue lets it be called from any thread.
     */
    fun showPreviousData() {
        _data.postValue(getLastValue())
    }
}
