/*
 * Hosts a GalleryFragment built from the "config" extra and turns its selection callbacks into an
 * activity result before finishing. A multi-item selection comes back as a list of content URIs
 * under "selectedItems". A single selection comes back either as the intent data URI or as the
 * item itself under "selectedItem". Permission results and back presses are passed on to whichever
 * fragment sits in the container.
 */
package com.example.webelinxgallerylib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem
import com.example.webelinxgallerylib.fragments.GalleryFragment
import com.example.webelinxgallerylib.fragments.GalleryListener
import java.io.Serializable

class GalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // The cast throws if the extra is absent or holds another type, so callers must always
        // supply a GalleryConfiguration.
        val config = intent.getSerializableExtra("config") as GalleryConfiguration

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.galleryContainer, GalleryFragment.newInstance(
                config,
                object :
                    GalleryListener {

                    override fun selectionDone(items: ArrayList<UniversalItem>) {
                        val resultIntent = Intent()
                        // Each item must be a UniversalMediaItem or the cast throws; map returns
                        // an ArrayList, which is why the Serializable cast holds.
                        resultIntent.putExtra("selectedItems", items.map { (it as UniversalMediaItem).contentUri } as Serializable)
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }

                    override fun singleImageSelected(universalItem: UniversalItem) {
                        val resultIntent = Intent()
                        // Media items come back as the intent's data URI; any other item must
                        // itself be Serializable to travel as an extra.
                        if (universalItem is UniversalMediaItem) {
                            resultIntent.data = universalItem.contentUri
                        } else {
                            resultIntent.putExtra("selectedItem", universalItem as Serializable)
                        }
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }

                    override fun selectedImagesChanges(items: ArrayList<UniversalItem>) {
//                        no-op
                    }

                    override fun maxSelectionReached() {
//                        no-op
                    }
                }
            )
        )
        transaction.commit()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the fragment, which made the request, receives the grant results.
        supportFragmentManager.findFragmentById(R.id.galleryContainer)
            ?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        supportFragmentManager.findFragmentById(R.id.galleryContainer)?.let {
            // Default back handling runs only when the fragment implements IOnBackPressed and
            // returns false; a fragment without it, or an empty container, leaves the press
            // unhandled.
            if ((it as? IOnBackPressed)?.onBackPressed() == false)
                super.onBackPressed()
        }
    }
}
