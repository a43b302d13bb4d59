/*
 * Loads the editor's three pick lists and publishes each one, wrapped in an EventUI, through its
 * own LiveData: sticker drawable ids, typefaces from the fonts asset folder, and filter colors
 * from a string array. Each loader builds the whole list first and then posts it once with
 * postValue, so it may be called from a background thread. Observers only see the read-only
 * LiveData getters. photoURI is plain mutable state that lives as long as the ViewModel.
 */
package com.mirevik.edit_screen

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mirevik.R
import com.mirevik.eventsUI.EventUI

class EditFragmentViewModel(application: Application) : AndroidViewModel(application) {
    private val _stickers by lazy { MutableLiveData<EventUI<List<Int>>>() }
    private val _fonts by lazy { MutableLiveData<EventUI<List<Typeface>>>() }
    private val _filters by lazy { MutableLiveData<EventUI<List<Int>>>() }
    var photoURI : Uri? = null
    val stickers: LiveData<EventUI<List<Int>>>
        get() {
            return _stickers
        }

    val fonts: LiveData<EventUI<List<Typeface>>>
        get() {
            return _fonts
        }

    val filters: LiveData<EventUI<List<Int>>>
        get() {
            return _filters
        }

    // collects the ids of all drawables whose name starts with "sticker_"
    fun getStickerIds() {
        val list = mutableListOf<Int>()

        // Reads the generated R.drawable class by reflection. getInt(null) works because those
        // fields are static.
        val drawables = R.drawable::class.java.fields
        for (drawable in drawables) {
            if (drawable.name.startsWith("sticker_")) {
                list.add(drawable.getInt(null))
            }
        }
        _stickers.postValue(EventUI(list))
    }

    fun getFonts(context: Context) {
        val list = mutableListOf<Typeface>()
        val assetManager = context.assets
        // AssetManager.list returns null on failure, and !! then throws. An empty folder just
        // posts an empty list.
        val assets = assetManager.list("fonts")!!
        for (asset in assets) {
            val typeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/$asset")
            list.add(typeface)
        }
        _fonts.postValue(EventUI(list))
    }

    fun getFilterColors(context: Context) {
        val list = mutableListOf<Int>()
        val colors = context.resources.getStringArray(R.array.filters_color_array)
        for (color in colors) {
            // Each entry must be a color string such as "#FF0000", which parses to 0xFFFF0000. An
            // unparsable entry throws IllegalArgumentException and nothing is posted.
            list.add(Color.parseColor(color))
        }
        _filters.postValue(EventUI(list))
    }
}
