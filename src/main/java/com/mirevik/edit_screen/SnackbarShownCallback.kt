package com.mirevik.edit_screen

import android.os.CountDownTimer
import android.view.View
import com.google.android.material.snackbar.Snackbar

class SnackbarShownCallback(
    private val fragment: EditFragment,
    private val duration: Int
)  : Snackbar.Callback() {
    override fun onShown(sb: Snackbar) {
        super.onShown(sb)
        with(sb.view) {
            visibility = View.VISIBLE
        }
        // Counts from the moment it is shown, so 2000 hides the view after 2 s; the 100 ms ticks
        // do nothing.
        val countDownTimer = object : CountDownTimer(duration.toLong(), 100 ){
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
