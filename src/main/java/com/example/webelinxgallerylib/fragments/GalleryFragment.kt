/*
 * Hosts a selectable media grid backed by the activity-scoped GalleryViewModel. onCreate hands the
 * serialized configuration and a new GalleryRepo to the view model. onActivityCreated then builds
 * the adapter, wires the buttons and observes the view model's data and Google sign-in intent.
 * Loading starts only once read storage permission is held, either right away or after the grant
 * button and the permission dialogs. Each Success state replaces the adapter's list and span
 * lookup, while tapping a folder raises backstack and passes the folder to the view model. Taps on
 * media update selectedImages within the configured maximum and are reported to the listener.
 */
package com.example.webelinxgallerylib.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.webelinxgallerylib.IOnBackPressed
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.Utils.DataRequestState
import com.example.webelinxgallerylib.adapters.GalleryAdapter
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.FolderItem.FolderType
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.NativeAdItem
import com.example.webelinxgallerylib.data.Type
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem
import com.example.webelinxgallerylib.repo.GalleryRepo
import com.example.webelinxgallerylib.viewmodels.GalleryViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException

/**
 * Shows media in a three-column grid and reports selection through the listener. Each folder
 * opened raises backstack, and back presses walk up one level at a time. The listener is null
 * only in an instance the system restores, which GalleryActivity replaces in its onCreate.
 */
class GalleryFragment(val listener: GalleryListener? = null) : Fragment(), IOnBackPressed {

    companion object {
        /**
         * Create a new instance of GalleryFragment with config
         */
        @JvmStatic
        fun newInstance(galleryConfiguration: GalleryConfiguration, listener: GalleryListener) =
            GalleryFragment(listener).apply {
                arguments = Bundle().apply {
                    // The configuration travels in the arguments Bundle under "config", the same
                    // key onCreate reads back.
                    putSerializable("config", galleryConfiguration)
                }
            }
    }

    /**
     * Scoped to the host activity, so the configuration, repository and loaded data live beyond
     * this fragment's view.
     */
    private val viewModel: GalleryViewModel by activityViewModels()
    /**
     * Multi-select choices in tap order; the same list instance is handed to the listener on every
     * change and on Done.
     */
    val selectedImages = arrayListOf<UniversalItem>()
    /**
     * Number of levels opened below the first listing; each folder tap adds one and each handled
     * back press removes one, so back is consumed until it returns to 0.
     */
    private var backstack = 0
    lateinit var galleryAdapter: GalleryAdapter
    /**
     * Three columns; native ad rows are widened to all three by the span lookup set on each
     * Success state.
     */
    val gridLayoutManager = GridLayoutManager(context, 3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A new repository replaces any earlier one in the shared view model whenever
            // arguments are present.
            viewModel.repository = GalleryRepo(requireActivity().application)
            viewModel.setGalleryConfiguration(it.getSerializable("config") as GalleryConfiguration)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Consuming every touch on the progress overlay keeps taps from reaching the grid
        // underneath while it is shown.
        requireView().findViewById<RelativeLayout>(R.id.progressContainer).setOnTouchListener { _: View, _: MotionEvent -> true }
        // The !! relies on onCreate, or an earlier instance sharing the view model, having set the
        // configuration.
        val config = viewModel.galleryConfiguration.value!!
        // The callback returns false for folder taps and refused selections, and true when a media
        // tap was handled.
        galleryAdapter = GalleryAdapter(arrayListOf(), config.nativeAdId) { universalItem: UniversalItem ->
            if (universalItem is FolderItem) {
                // Counted before dispatch, so Google Photos and album taps also take one back
                // press to undo.
                backstack++
                when (universalItem.folderType) {
                    FolderType.GOOGLE_PHOTOS -> {
                        viewModel.handleGoogleAccount()
                    }
                    FolderType.GOOGLE_PHOTOS_FOLDER -> {
                        viewModel.onGooglePhotoAlbumClick(universalItem)
                    }
                    else -> {
                        viewModel.folderSelected(universalItem)
                        // With multi-select, Done is shown as soon as a regular folder is opened,
                        // before its contents arrive.
                        if (config.isSingleSelect) {
                            requireView().findViewById<Button>(R.id.doneBtn).visibility = View.GONE
                        } else {
                            requireView().findViewById<Button>(R.id.doneBtn).visibility = View.VISIBLE
                        }
                    }
                }
                return@GalleryAdapter false
            } else {
                // if is single select call interface method singleImageSelected()
                if (config.isSingleSelect) {
                    // In single select the item goes straight to the listener and selectedImages
                    // is never touched.
                    listener?.singleImageSelected(universalItem)
                } else {
                    // if is not single select than check if selected images contains the selected image.
                    if (selectedImages.contains(universalItem)) {
                        selectedImages.remove(universalItem)
                    } else {
                        // if selected images don't contains the selected image than check if selected images size reach max item selected allowed or not
                        // if reached than show error otherwise add the image.
                        if (selectedImages.size >= config.maxItemSelected) {
                            listener?.maxSelectionReached()
                            return@GalleryAdapter false
                        } else {
                            selectedImages.add(universalItem)
                        }
                    }
                    // Reported after both add and remove, but not after a refused add, which
                    // returned early.
                    listener?.selectedImagesChanges(selectedImages)
                }
                return@GalleryAdapter true
            }
        }

        // ask for permission if needed.
        if (!haveStoragePermission()) {
            // The grid stays empty until the grant button leads to a granted permission and
            // showData runs.
            requireView().findViewById<Button>(R.id.grant_permission_button).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.grant_permission_button).visibility = View.GONE
            showData()
        }
        requireView().findViewById<RecyclerView>(R.id.gallery).run {
            layoutManager = gridLayoutManager
            adapter = galleryAdapter
        }
        viewModel.data.observe(viewLifecycleOwner,
            Observer<DataRequestState<List<UniversalItem>>> { state ->

                if (state is DataRequestState.Start) {
                    requireView().findViewById<RelativeLayout>(R.id.progressContainer).visibility = View.VISIBLE

                } else if (state is DataRequestState.Success) {
                    requireView().findViewById<RelativeLayout>(R.id.progressContainer).visibility = View.GONE
                    val data = state.data
                    // The lookup reads this Success list, which the adapter also holds after the
                    // next lines, so positions match. Example: an ad at index 0 then four media
                    // items fill one row with the ad, then rows of 3 and 1.
                    gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return if (data[position] is NativeAdItem) {
                                3 // Make it span 3 columns
                            } else {
                                1 // Normal span size for other views
                            }
                        }
                    }
                    galleryAdapter.data.clear()
                    galleryAdapter.data.addAll(data)
                    // Each new list starts from its first item, whether it is a folder's contents
                    // or the previous level.
                    requireView().findViewById<RecyclerView>(R.id.gallery).scrollToPosition(0)
                    galleryAdapter.notifyDataSetChanged()
                    if (data.isNotEmpty()) {
                        // Only the first item is checked; with multi-select, a list starting with
                        // a media item shows Done and one starting with a folder hides it; single
                        // select never shows it.
                        if ((data[0] is UniversalMediaItem) && !viewModel.galleryConfiguration.value!!.isSingleSelect) {
                            requireView().findViewById<Button>(R.id.doneBtn).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<Button>(R.id.doneBtn).visibility = View.GONE
                        }
                    }
                } else if (state is DataRequestState.Error) {
                    // On Error only the overlay is hidden; the previous list stays in the adapter.
                    requireView().findViewById<RelativeLayout>(R.id.progressContainer).visibility = View.GONE
                }
            })
        // Each sign-in intent from the view model is launched under code 12345, which
        // onActivityResult turns into an account.
        viewModel.googleIntent.observe(viewLifecycleOwner, Observer<Intent> { intent ->
            startActivityForResult(intent, 12345)
        })
        // Shows the data if storage access is granted, otherwise asks for it.
        requireView().findViewById<Button>(R.id.grant_permission_button).setOnClickListener {
            openMediaStore()
        }
        // Runs before any Success arrives; the data observer later overrides it based on the first
        // item.
        checkDoneButtonVisibility()
        requireView().findViewById<Button>(R.id.doneBtn).setOnClickListener {
            listener?.selectionDone(selectedImages)
        }
        // The Google client is set up only when the configuration asks for the Google Photos
        // album.
        if (viewModel.galleryConfiguration.value!!.showGooglePhotosAlbum) {
            viewModel.initGoogleClient()
        }

    }


    /**
     * Shows the done button only for multi select without folders, hides it otherwise.
     */
    private fun checkDoneButtonVisibility() {
        val config = viewModel.galleryConfiguration.value!!
        if (config.isSingleSelect || config.showFolders) {
            requireView().findViewById<Button>(R.id.doneBtn).visibility = View.GONE

        } else {
            requireView().findViewById<Button>(R.id.doneBtn).visibility = View.VISIBLE
        }
    }

    /**
     * Permission is checked again at tap time, since it may have been granted from settings in the
     * meantime.
     */
    private fun openMediaStore() {
        when {
            haveStoragePermission() -> {
                showData()
            }
            else -> {
                requestPermission()
            }
        }
    }


    /**
     * The grant button is hidden first, since reaching this point means permission is held.
     */
    private fun showData() {
        requireView().findViewById<Button>(R.id.grant_permission_button).visibility = View.GONE
        val config = viewModel.galleryConfiguration.value!!
        // Picks the loader by configured type; any other type loads nothing and leaves the grid as
        // it is. For images the showFolders flag is passed on.
        when (config.type) {
            Type.IMAGE -> {
                viewModel.loadImages(viewModel.galleryConfiguration.value!!.showFolders)
            }
            Type.VIDEO -> {
                viewModel.loadVideos()
            }
            Type.GIF -> {
                viewModel.loadGifs()
            }
            else -> {

            }
        }
    }

    /**
     * With no context attached the let yields null, which never equals PERMISSION_GRANTED, so the
     * result is false.
     */
    private fun haveStoragePermission() =
        context?.let {
            ContextCompat.checkSelfPermission(
                it,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } == PackageManager.PERMISSION_GRANTED

    private fun requestPermission() {
        if (!haveStoragePermission()) {
            // request permissions
            val permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // Code 4165 is the one onRequestPermissionsResult handles; without an attached
            // activity nothing is requested.
            activity?.let { ActivityCompat.requestPermissions(it, permissions, 4165) }
        }
    }


    /**
     * Only the first entry of grantResults, read storage, decides whether data is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            4165 -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showData()
                } else { // permission denied
                    when {
                        // The rationale flag is true after an ordinary denial, so the explanation
                        // dialog asks again; when it is false only the settings route is offered.
                        ActivityCompat.shouldShowRequestPermissionRationale(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) -> {
                            showNoAccess()
                        }

                        else -> {
                            goToSettings()
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens Application Settings.
     */
    private fun goToSettings() {
        // Declining here finishes the whole host activity, leaving no way into the gallery without
        // permission.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.permission_denied))
        builder.setMessage(R.string.permission_storage_save_settings)
        builder.setPositiveButton(getString(R.string.goToSettings)) { _, _ ->
            val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package Uri points the settings screen at this app's own details page.
            myAppSettings.data = Uri.fromParts("package", context?.packageName, null)
            startActivityForResult(myAppSettings, 292)
        }
        builder.setNegativeButton(getString(R.string.cancel)) { _, _ ->
            requireActivity().finish()
        }
        val alertDialog = builder.create()
        alertDialog.show()
        // The buttons exist only after show(), hence the styling after it.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setBackgroundColor(Color.TRANSPARENT)
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * If user denies permission, this method is called we will ask for permission again
     */
    private fun showNoAccess() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.permission_denied))
        builder.setMessage(R.string.permission_storage)
        // Requests only read storage under the same 4165 code, so the answer comes back to
        // onRequestPermissionsResult and may lead to these dialogs again.
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                4165
            )
        }
        builder.setNegativeButton(getString(R.string.no)) { _, _ ->
            requireActivity().finish()
        }
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setBackgroundColor(Color.TRANSPARENT)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Callback from user press back button. Checks if [backstack] is greater than 0, if yes load old data.
     */
    override fun onBackPressed(): Boolean {
        return if (backstack > 0) {
            // Done visibility falls back to the configuration rule until the next Success state
            // applies the first-item rule.
            backstack--
            viewModel.showPreviousData()
            checkDoneButtonVisibility()
            true
        } else {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Google sign-in code 12345 is handled; results under other codes are ignored.
        when (requestCode) {
            12345 -> {
                // The Task returned from this call is always completed, no need to attach a listener.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // getResult throws ApiException when sign-in failed; on success the account is
                    // passed to the view model.
                    val account = task.getResult(ApiException::class.java)
                    viewModel.handleGoogleAccount(account)
                    Log.d("TAG", "firebaseAuthWithGoogle:" + account!!.id)
                } catch (e: ApiException) {
                    // The ApiException status code indicates the detailed failure reason.
                    Log.w("TAG", "Google sign in failed", e)
                    // Hiding the overlay on failure lets the grid take touches again.
                    requireView().findViewById<RelativeLayout>(R.id.progressContainer).visibility = View.GONE
                }
            }
        }
    }
}
