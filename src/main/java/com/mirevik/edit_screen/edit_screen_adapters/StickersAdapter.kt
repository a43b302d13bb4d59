/*
 * Lists sticker drawables by resource id, one ImageView tile each, and passes the tapped id to a
 * StickersListener. The adapter keeps a reference to the list it was given, not a copy.
 * setStickersList swaps in a new list reference and rebinds all rows.
 */
package com.mirevik.edit_screen.edit_screen_adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mirevik.R

class StickersAdapter(private val mListener: StickersListener, list: ArrayList<Int>) :
    RecyclerView.Adapter<StickersAdapter.StickerHolder>() {
    interface StickersListener {
        fun onStickerSelected(id: Int)
    }

    // list of sticker drawable ids
    private var mDataset = list

    inner class StickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.stickers_holder_iv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.stickers_view_holder, parent, false)
        return StickerHolder(view)
    }

    override fun onBindViewHolder(holder: StickerHolder, position: Int) {
        // The click handler keeps this index and looks up the id only when tapped. After
        // setStickersList, it therefore reads from the new list.
        val truePosition = holder.adapterPosition
        with(holder.imageView) {
            setImageResource(mDataset[truePosition])
            setOnClickListener {
                mListener.onStickerSelected(mDataset[truePosition])
            }
        }

    }

    override fun getItemCount() = mDataset.size

    fun setStickersList(list: ArrayList<Int>) {
        mDataset = list
        notifyDataSetChanged()
    }


}
