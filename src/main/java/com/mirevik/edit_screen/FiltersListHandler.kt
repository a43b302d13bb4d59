/*
 * Receives the filter colour list and either creates the fragment's filter adapter or refreshes
 * the existing one, then wires and enables the filters button.
 */
package com.mirevik.edit_screen

import com.mirevik.databinding.FragmentEditBinding
import com.mirevik.edit_screen.edit_screen_adapters.FilterAdapter

class FiltersListHandler(
    private val binding: FragmentEditBinding,
    val fragment: EditFragment
) : (List<Int>) -> Unit {
    override fun invoke(list: List<Int>) {
        // Setup Filter Adapter
        if (fragment.filterStickerAdapter == null) {
            // The first call creates the adapter, and later calls reuse it so the fragment keeps a
            // single instance.
            fragment.filterStickerAdapter = FilterAdapter(fragment, list as ArrayList<Int>)
        } else {
            fragment.filterStickerAdapter!!.setFiltersColors(list as ArrayList<Int>)
        }

        // Show Filters View
        binding.btnFiltersIv.setOnClickListener(
            FiltersButtonClickListener(
                this,
                list
            )
        )
        // Full opacity marks the button as usable once the filter list has arrived.
        binding.btnFiltersIv.alpha = 1.0f
    }
}
