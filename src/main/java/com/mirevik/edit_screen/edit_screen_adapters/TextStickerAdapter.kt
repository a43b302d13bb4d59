/*
 * Previews each typeface as the word TEXT drawn in the shared itemsColor. On a tap, it sends that
 * view's typeface and the current itemsColor to a TextStickersListener. setTypefaceList replaces
 * the list reference and rebinds every row.
 */
package com.mirevik.edit_screen.edit_screen_adapters

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mirevik.R

class TextStickerAdapter(val mListener: TextStickersListener, list: ArrayList<Typeface>) :
    RecyclerView.Adapter<TextStickerAdapter.TextStickerHolder>() {

    interface TextStickersListener {
        fun onTypefaceSelected(typeface: Typeface, color: Int)
    }

    // list of typefaces
    private var mDataset = arrayListOf<Typeface>()

    /**
     * Setting a color triggers a full rebind, so every visible preview picks up the new text
     * color.
     */
    var itemsColor: Int = Color.WHITE
        set(color) {
            field = color
            notifyDataSetChanged()
        }

    inner class TextStickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text_sticker_holder)

        init {
            with(textView) {
                setOnClickListener {
                    // The typeface is read from the view at tap time, so a recycled holder reports
                    // whatever the last bind set on it.
                    mListener.onTypefaceSelected(textView.typeface, itemsColor)
                }
                // The label is set once per holder, because binding only changes the typeface and
                // color.
                text = "TEXT"
            }
        }
    }

    init {
        mDataset = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextStickerHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.text_stickers_view_holder, parent, false)
        return TextStickerHolder(view)
    }

    override fun onBindViewHolder(holder: TextStickerHolder, position: Int) {
        val truePosition = holder.adapterPosition
        with(holder.textView) {
            typeface = mDataset[truePosition]
            setTextColor(itemsColor)
        }
    }

    override fun getItemCount() = mDataset.size

    fun setTypefaceList(arrayList: ArrayList<Typeface>) {
        mDataset = arrayList
        notifyDataSetChanged()
    }
}
