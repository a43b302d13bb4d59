/*
 * Receives the outcome of a PermissionHelper request, either at once or after the system dialog.
 */
package com.mirevik.util

interface IPermissionListener {
    fun permissionAllowed()
    fun permissionDenied()
}
