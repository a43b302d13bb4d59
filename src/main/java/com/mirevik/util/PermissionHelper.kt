/*
 * Asks for the camera or storage permission and reports the outcome to a listener. Each request
 * keeps its listener in one field per permission of this singleton. The hosting activity must
 * forward onRequestPermissionsResult here, where the request code picks which listener to answer.
 * Only the latest listener for each permission is kept.
 */
package com.mirevik.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {

    /**
     * The codes tell the two permissions apart when the result comes back; any other request of
     * the activity that uses 201 or 202 would be taken as this helper's.
     */
    private const val CAMERA_REQUEST_CODE = 201
    private const val READ_STORAGE_REQUEST_CODE = 202

    /**
     * These stay in the object until replaced, so they keep a reference to the listener and
     * whatever it holds beyond the request.
     */
    private var cameraListener: IPermissionListener? = null
    private var readStorageListener: IPermissionListener? = null

    fun requestCameraPermission(activity: Activity, listener: IPermissionListener) {
        // Stored before the request so that a later result finds it; when the permission is
        // already granted the listener is answered directly.
        cameraListener = listener
        request(activity, Manifest.permission.CAMERA, CAMERA_REQUEST_CODE, listener)
    }

    fun requestReadStoragePermission(activity: Activity, listener: IPermissionListener) {
        readStorageListener = listener
        request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, READ_STORAGE_REQUEST_CODE, listener)
    }

    /**
     * A granted permission answers the listener at once; otherwise it is asked for, and the
     * answer comes through onRequestPermissionsResult.
     */
    private fun request(activity: Activity, permission: String, requestCode: Int, listener: IPermissionListener) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.permissionAllowed()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    /**
     * The activity passes every result here; codes other than this helper's own are ignored.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val listener = when (requestCode) {
            CAMERA_REQUEST_CODE -> cameraListener
            READ_STORAGE_REQUEST_CODE -> readStorageListener
            else -> return
        }
        // An empty grantResults, which a cancelled dialog produces, counts as denied; only the
        // first result is read because each request asks for one permission.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener?.permissionAllowed()
        } else {
            listener?.permissionDenied()
        }
    }
}
