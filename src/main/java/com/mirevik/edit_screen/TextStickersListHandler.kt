/*
 * Receives the typeface list, creates the text sticker adapter on the first call or replaces its
 * typefaces later, then sets the text button's ad-gated click listener.
 */
package com.mirevik.edit_screen

import android.graphics.Typeface
import com.mirevik.databinding.FragmentEditBinding
import com.mirevik.edit_screen.edit_screen_adapters.TextStickerAdapter

class TextStickersListHandler(
    private val binding: FragmentEditBinding,
    val fragment: EditFragment
) : (List<Typeface>) -> Unit {
    override fun invoke(list: List<Typeface>) {
        // Setup TextStickerAdapter
        if (fragment.textStickersAdapter == null) {
            fragment.textStickersAdapter = TextStickerAdapter(fragment, list as ArrayList<Typeface>)
        } else {
            fragment.textStickersAdapter!!.setTypefaceList(list as ArrayList<Typeface>)
        }

        binding.btnTextIv.setOnClickListener(TextStickersButtonClickListener(this))
        // Full opacity marks the text button as usable once the typefaces have arrived.
        binding.btnTextIv.alpha = 1.0f

    }
}
