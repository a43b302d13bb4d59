/*
 * Receives the sticker list, creates the fragment's stickers adapter on the first call and swaps
 * its list on later calls, then attaches the ad-gated click listener.
 */
package com.mirevik.edit_screen

import com.mirevik.databinding.FragmentEditBinding
import com.mirevik.edit_screen.edit_screen_adapters.StickersAdapter

class StickersListHandler(
    private val binding: FragmentEditBinding,
    val fragment: EditFragment
) : (List<Int>) -> Unit {
    override fun invoke(list: List<Int>) {
        // Init and Setup Stickers Adapter
        if (fragment.stickersAdapter == null) {
            // The adapter is created only once; any call after that just swaps in the new list.
            fragment.stickersAdapter = StickersAdapter(fragment, list as ArrayList<Int>)
        } else {
            fragment.stickersAdapter!!.setStickersList(list as ArrayList<Int>)
        }

        // Show Stickers View
        binding.btnStickersIv.setOnClickListener(
            StickersButtonClickListener(
                this,
                list
            )
        )
        binding.btnStickersIv.alpha = 1.0f
        // The opacity button is brightened together with the stickers button once stickers are
        // loaded.
        binding.btnOpacityIv.alpha = 1.0f

    }
}
