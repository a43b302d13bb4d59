/*
 * Runs the main screen, whose four buttons each first ask the host MainActivity to show an
 * interstitial ad and act only once that ad's listener reports it closed. The camera button gets
 * camera permission, then openCamera creates a cache file, turns it into a content Uri through
 * FileProvider and starts the capture intent with that Uri as the output target. When the capture
 * returns RESULT_OK, onActivityResult navigates to the edit destination with the Uri as a string.
 * photoURI is the state shared by openCamera and onActivityResult, and it is kept in the saved
 * instance state so it survives recreation. The gallery button gets read-storage permission and
 * opens the GalleryBuilder picker, and the other two buttons open links from string resources.
 */
package com.mirevik.main_screen

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.example.webelinxgallerylib.controllers.GalleryBuilder
import com.example.webelinxgallerylib.data.Type
import com.mirevik.MainActivity
import com.mirevik.R
import com.mirevik.databinding.FragmentMainBinding
import com.mirevik.util.IAdsListener
import com.mirevik.util.IPermissionListener
import com.mirevik.util.PermissionHelper
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainFragment : Fragment() {

    private lateinit var binding: FragmentMainBinding
    private val REQUEST_PICK_IMAGE: Int = 999
    /**
     * Ties the capture intent started in openCamera to the check in onActivityResult.
     */
    private val REQUEST_TAKE_PHOTO: Int = 666
    private var currentPhotoPath: String? = null
    /**
     * Where the camera writes the photo. It is set in openCamera or restored in onCreate, so it
     * holds a value only after a capture has been started.
     */
    private lateinit var photoURI: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera may outlive this fragment; its photo's Uri comes back with the saved state.
        savedInstanceState?.getParcelable<Uri>("photo_uri")?.let { photoURI = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Without this check, saving state before any capture was started would read an
        // uninitialized lateinit property and throw UninitializedPropertyAccessException.
        if (this::photoURI.isInitialized) outState.putParcelable("photo_uri", photoURI)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with a null parent and is not attached, because the fragment
        // returns the root itself and the framework adds it to the container.
        this.binding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_main, null, false)
        // Each action runs inside onAdClosed, so it happens only after the ad finishes. The cast
        // requires the host activity to be MainActivity.
        this.binding.cameraIv.setOnClickListener {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    // openCamera runs only after permission is granted, and a denial leaves the
                    // screen unchanged.
                    PermissionHelper.requestCameraPermission(
                        requireActivity(),
                        object : IPermissionListener {
                            override fun permissionAllowed() {
                                openCamera()
                            }

                            override fun permissionDenied() {
                            }
                        })
                }
            })
        }

        this.binding.galleryIv.setOnClickListener {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    // The picker opens only after read permission is granted, and both outcomes
                    // are printed to standard output.
                    PermissionHelper.requestReadStoragePermission(
                        requireActivity(),
                        object : IPermissionListener {
                            override fun permissionAllowed() {
                                openGallery()
                                println("GALLERY HAS PERMISSION")
                            }

                            override fun permissionDenied() {
                                println("GALLERY NO PERMISSION")
                            }
                        })
                }
            })
        }
        this.binding.moreAppsIv.setOnClickListener {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.more_apps_link))
                        )
                    )
                }
            })
        }
        this.binding.privacyPolicyIv.setOnClickListener {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.privacy_policy_link))
                        )
                    )
                }
            })
        }
        return this.binding.mainRoot
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or a cancelled capture is ignored. Because EXTRA_OUTPUT was set, the
        // photo is already in the file behind photoURI, so data is not read.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            findNavController().navigate(
                R.id.action_mainFragment_to_editFragment,
                bundleOf("photo_uri" to photoURI.toString())
            )
        }

    }

    internal fun openGallery() {
        // Sets up the picker as a three-column grid with banner span 4, single selection, images
        // only and a native ad id from resources, then starts its activity from the host.
        GalleryBuilder()
            .with(requireContext())
            .setSpanCount(3)
            .setBannerSpan(4)
            .setSingleSelect()
            .setType(Type.IMAGE)
            .setNativeAdId(getString(R.string.nativeAdMobPlacment))
            .openActivity(requireActivity())
    }

    internal fun openCamera() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(requireActivity().packageManager)
                ?.also {
                    // Create the File where the photo should go
                    val photoFile: File? = try {
                        // If an IOException occurs, photoFile becomes null and no intent is
                        // started, so the tap does nothing visible.
                        createImageFile()
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        null
                    }
                    // Continue only if the File was successfully created
                    photoFile?.also {
                        // FileProvider gives the cache file a content Uri that the camera app is
                        // allowed to write to. The authority must match a FileProvider registered
                        // for this app, or getUriForFile throws IllegalArgumentException.
                        photoURI = FileProvider.getUriForFile(
                            requireContext(),
                            "com.makemeyoung.babyfacefilter.funnyphotoeditorcoffee.provider",
                            it
                        )
                        takePictureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            photoURI
                        )
                        // The outcome arrives in onActivityResult under REQUEST_TAKE_PHOTO, where
                        // photoURI is read again.
                        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
                    }
                }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // The cache directory is private to the app, so writing there needs no storage permission,
        // and the FileProvider Uri is what lets the camera app reach it.
        val storageDir: File? = requireActivity().cacheDir
        return File.createTempFile(
            "IMAGE_${timeStamp}_", /* prefix */
            ".png", /* suffix */
            storageDir /* directory */
        ).apply {
            // Keeps the file's absolute path alongside the content Uri that openCamera builds from
            // it.
            currentPhotoPath = absolutePath
        }
    }
}
