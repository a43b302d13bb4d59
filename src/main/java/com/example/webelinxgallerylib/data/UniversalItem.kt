/*
 * Roots the item hierarchy the adapters bind; every item is Serializable and carries a selection
 * flag.
 */
package com.example.webelinxgallerylib.data

import android.net.Uri
import java.io.Serializable

open class UniversalItem : Serializable {
    var isSelected = false
}

abstract class UniversalMediaItem : UniversalItem() {
    abstract val contentUri: Uri
}

class NativeAdItem : UniversalItem()
