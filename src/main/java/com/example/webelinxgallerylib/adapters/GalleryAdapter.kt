/*
 * Drives a RecyclerView gallery: getItemViewType maps each UniversalItem subtype in data to a
 * view-type code, onCreateViewHolder builds the matching holder, and onBindViewHolder passes the
 * position and item to that holder's setData. Clickable holders get myOnClick, which lets the
 * caller's onClick decide whether to toggle selection and then rebinds only that row.
 */
package com.example.webelinxgallerylib.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.adapters.holders.FolderHolder
import com.example.webelinxgallerylib.adapters.holders.GifHolder
import com.example.webelinxgallerylib.adapters.holders.ImageHolder
import com.example.webelinxgallerylib.adapters.holders.NativeAdHolder
import com.example.webelinxgallerylib.adapters.holders.UniversalHolder
import com.example.webelinxgallerylib.adapters.holders.VideoHolder
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.MediaServerImage
import com.example.webelinxgallerylib.data.MediaStoreGif
import com.example.webelinxgallerylib.data.MediaStoreImage
import com.example.webelinxgallerylib.data.MediaStoreVideo
import com.example.webelinxgallerylib.data.NativeAdItem
import com.example.webelinxgallerylib.data.UniversalItem
import java.util.ArrayList

/**
 * View-type codes shared by getItemViewType and onCreateViewHolder; each must stay distinct so
 * that a code maps back to one holder kind.
 */
val IMAGE = 0
val GIF = 1
val VIDEO = 2
val BITMAP = 3
val RESOURCE = 4
val BANNER = 5
val NATIVE_AD = 6
val FOLDER = -1
val NONE = 7

/**
 * data is read by position on every call, so any change to it needs a matching notify call from
 * its owner.
 */
class GalleryAdapter(val data: ArrayList<UniversalItem>,
                     var nativeAdId: String,
                     val onClick: (UniversalItem)->Boolean): RecyclerView.Adapter<UniversalHolder>(){

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        // The first matching check wins; an item matching none of them gets NONE and so an empty
        // placeholder holder.
        return when{
            item is MediaStoreImage -> IMAGE
            item is MediaServerImage -> IMAGE
            item is MediaStoreVideo -> VIDEO
            item is MediaStoreGif -> GIF
            item is NativeAdItem -> NATIVE_AD
            item is FolderItem -> FOLDER
            else -> NONE
        }
    }

    /**
     * Selection toggles only when onClick returns true. For example, an unselected item at index 3
     * becomes selected and only row 3 is rebound. indexOf returns -1 for an item no longer in
     * data, so no refresh is sent then.
     */
    fun myOnClick(item: UniversalItem) {
        if (onClick(item)) {
            item.isSelected = !item.isSelected
            val position = data.indexOf(item)
            if (position >= 0) notifyItemChanged(position)
        }
    }

    /**
     * Image, GIF, video and folder holders receive ::myOnClick so that their clicks go through the
     * selection logic.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UniversalHolder {
        if (viewType == IMAGE) {
            return ImageHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.gallery_layout, null)
                    , ::myOnClick
            )
        }
        if (viewType == GIF) {
            return GifHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.gallery_layout, null),
                    ::myOnClick)
        }
        if (viewType == VIDEO) {
            return VideoHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.gallery_layout, null),
                    ::myOnClick)
        }
        if (viewType == BITMAP) {
            return UniversalHolder(RelativeLayout(parent.context))
        }
        if (viewType == RESOURCE || viewType == BANNER) {
            return UniversalHolder(RelativeLayout(parent.context))
        }
        if (viewType == NATIVE_AD) {
            return NativeAdHolder(parent.context, nativeAdId,RelativeLayout(parent.context))
        }
        if (viewType == FOLDER) {
            return FolderHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_folder,
                null), ::myOnClick)
        }

        // Unknown view types get an empty placeholder holder
        return UniversalHolder(RelativeLayout(parent.context))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: UniversalHolder, position: Int) {
        holder.setData(position, data[position])
    }
}
