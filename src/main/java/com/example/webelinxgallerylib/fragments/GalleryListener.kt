/*
 * Callbacks through which GalleryFragment reports single picks, multi-select changes, the limit
 * being hit and Done.
 */
package com.example.webelinxgallerylib.fragments

import com.example.webelinxgallerylib.data.UniversalItem

interface GalleryListener {
    fun selectedImagesChanges(selectedImages: ArrayList<UniversalItem>)
    fun maxSelectionReached()
    fun selectionDone(selectedImages: ArrayList<UniversalItem>)
    fun singleImageSelected(selectedImage: UniversalItem)
}
