/*
 * Focuses the hidden fake text field, moves its cursor to the end and asks the input method to
 * show the soft keyboard. From then on, it copies every edit in that field into the fragment's
 * current text sticker.
 */
package com.mirevik.edit_screen

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import com.mirevik.util.Extensions

class ShowKbdRunnable(private val fragment: EditFragment) : Runnable {
    override fun run() {
        fragment.binding.fakeEditTextEt.requestFocus()
        Extensions.placeCursorToEnd(fragment.binding.fakeEditTextEt)
        val imm: InputMethodManager? =
            fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(fragment.binding.fakeEditTextEt, InputMethodManager.SHOW_IMPLICIT)

        fragment.binding.fakeEditTextEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // currentTextSticker must be set whenever this field changes, because a null there
                // throws NullPointerException.
                fragment.currentTextSticker!!.setText(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

    }
}
