/*
 * Describes a folder row: its display name, its media items, the source it comes from and an
 * optional id.
 */
package com.example.webelinxgallerylib.data

class FolderItem(
    val name: String,
    val files: List<UniversalMediaItem>,
    val folderType: FolderType = FolderType.STORAGE,
    val folderId: String = ""
) : UniversalItem() {

    enum class FolderType { STORAGE, GOOGLE_PHOTOS, GOOGLE_PHOTOS_FOLDER }
}
