/*
 * Shows one preview tile per filter color by redrawing a source bitmap through a
 * LightingColorFilter, and reports the tapped color to a FilterListener. The constructor puts -1
 * first as the unfiltered original, followed by the given colors. setBitmap must run before any
 * tile is bound, since binding reads the lateinit bitmap.
 */
package com.mirevik.edit_screen.edit_screen_adapters

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mirevik.R

class FilterAdapter(private val mListener: FilterListener, list: ArrayList<Int>) :
    RecyclerView.Adapter<FilterAdapter.FilterHolder>() {
    // list of filter colors, -1 means no filter
    private var mDataset = arrayListOf<Int>()

    // the bitmap the filters are previewed on
    private lateinit var mBitmap: Bitmap

    interface FilterListener {
        fun onFilterSelected(color: Int)
    }

    init {
        mDataset.add(-1)
        mDataset.addAll(list)
    }

    inner class FilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.stickers_holder_iv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.stickers_view_holder, parent, false)
        return FilterHolder(view)
    }

    override fun onBindViewHolder(holder: FilterHolder, position: Int) {
        val truePosition = holder.adapterPosition
        val bitmap = Bitmap.createBitmap(mBitmap)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val paint = Paint()
        if (mDataset[truePosition] != -1) {
            val color: Int = mDataset[truePosition]
            // The multiply color scales each RGB channel by its value over 255, and nothing is
            // added. For example, 0xFFFF0000 keeps red and removes green and blue.
            paint.colorFilter = LightingColorFilter(color, 0)
        }
        canvas.drawBitmap(mBitmap, 0f, 0f, paint)
            holder.imageView.setImageBitmap(bitmap)

        with(holder.imageView) {
            setOnClickListener {
                // The index is captured at bind time, but the color is read from mDataset when the
                // tap happens.
                mListener.onFilterSelected(mDataset[truePosition])
            }
        }
    }

    override fun getItemCount() = mDataset.size

    fun setBitmap(bmp: Bitmap) {
        // Keeps a mutable ARGB_8888 copy, so later changes to the caller's bitmap do not affect
        // the previews.
        mBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true)
    }

    fun setFiltersColors(arrayList: ArrayList<Int>) {
        // The list is used as given, so the -1 "no filter" tile appears only if the caller
        // includes it.
        mDataset = arrayList
        notifyDataSetChanged()
    }
}
