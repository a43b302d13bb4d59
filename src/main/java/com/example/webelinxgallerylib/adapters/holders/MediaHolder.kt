/*
 * Adds a selection badge to a gallery row: after the base binding runs, selectedImg is shown when
 * the bound item is selected and hidden otherwise.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import android.widget.ImageView
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.data.UniversalItem

open class MediaHolder(mView:View,
                       onClick: (UniversalItem)->Unit): UniversalHolder(mView, onClick) {

    val selectedImg: ImageView = mView.findViewById(R.id.selectedImg)

    override fun setData(postion: Int, universalItem: UniversalItem) {
        super.setData(postion, universalItem)
        // GONE is set explicitly because a recycled row keeps the previous item's badge state.
        if(universalItem.isSelected) selectedImg.visibility = View.VISIBLE
        else selectedImg.visibility = View.GONE
    }
}
