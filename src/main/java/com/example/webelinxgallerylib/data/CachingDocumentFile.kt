/*
 * Wraps DocumentFile entries as gallery items, so repeated name reads reuse the cached value
 * instead of asking the DocumentFile again.
 */
package com.example.webelinxgallerylib.data

import androidx.documentfile.provider.DocumentFile

/**
 * Reads the name of the wrapped file once, on first use.
 */
class CachingDocumentFile(val documentFile: DocumentFile) : UniversalItem() {
    val name: String? by lazy { documentFile.name }
}

fun Array<DocumentFile>.toCachingList() = map { CachingDocumentFile(it) }
