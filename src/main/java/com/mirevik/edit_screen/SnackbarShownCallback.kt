package com.mirevik.edit_screen

import android.os.CountDownTimer
import android.view.View
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref

class SnackbarShownCallback(
    private val fragment: EditFragment,
    private val duration: Ref.IntRef
)  : Snackbar.Callback() {
    override fun onShown(sb: Snackbar) {
        super.onShown(sb)
        with(sb.view) {
            visibility = View.VISIBLE
        }
        // Reads duration.element when shown, so 2000 hides the view after 2 s; the 100 ms ticks do
        // nothing.
        val countDownTimer = object : CountDownTimer(duration.element.toLong(), 100 ){
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                with(sb.view) {
                    visibility = View.GONE
                }
                // Set only when this timer ends, not on Snackbar dismissal.
                fragment.newSnackBar = true
            }
        }
        countDownTimer.start()
    }
}
