/*
 * Lazily returns the host activity's ViewModelStore, so view models obtained through it are shared
 * with the activity.
 */
package com.mirevik.edit_screen

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
