/*
 * Lets an implementer answer a back press with a Boolean result.
 */
package com.example.webelinxgallerylib

interface IOnBackPressed {
    fun onBackPressed(): Boolean
}
