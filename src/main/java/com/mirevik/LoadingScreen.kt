package com.mirevik

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import com.dinuscxj.progressbar.CircleProgressBar
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Holds a loading view bound to a progress bar and an interstitial ad, and decides
 * when to show the ad.
 */
class LoadingScreen(context: Context) {

    private var showInterstitial: Boolean = false
    /**
     * This is the total countdown length in milliseconds. Progress percentages are taken relative
     * to it.
     */
    private val timerMaxTime: Long = context.resources.getInteger(R.integer.loading_screen_max_time).toLong()
    private lateinit var interstitialAdMobAm: InterstitialAd
    private var timer: CountDownTimer? = null
    private lateinit var progressBar: CircleProgressBar
    private lateinit var view: View
    private lateinit var rootView: ViewGroup
    private var activity: MainActivity? = null

    /**
     * Initiates and pins the loading view over the given activity.
     **/

    fun initStartIntestitial(activity: MainActivity) {
        view = View.inflate(activity, R.layout.loading_screen, null)
        this.rootView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        rootView.addView(view)

        interstitialAdMobAm = InterstitialAd(activity)
        interstitialAdMobAm.adUnitId = activity.getString(R.string.interstitialAdMobPlacment)
        val adRequest = AdRequest.Builder().build()
        interstitialAdMobAm.loadAd(adRequest)

        interstitialAdMobAm.adListener = object : AdListener() {
            override fun onAdLoaded() { //when the ad loads, mark it as ready to be shown by the timer
                super.onAdLoaded()
                showAd()
            }

            override fun onAdClosed() { //when the ad is closed, the loading screen disappears
                super.onAdClosed()
                rootView.removeView(view)
            }
        }

        progressBar = view.findViewById(R.id.progress_circular)

        // The countdown runs for the full resource-defined time and ticks every 100 ms.
        timer = object : CountDownTimer(timerMaxTime, 100) {
            override fun onTick(remainingTime: Long) {
                // The ad is shown only after onAdLoaded has set the flag and fewer than 3000 ms
                // remain. If no ad loads in time, the countdown runs out and onFinish removes the
                // view without showing one.
                if (remainingTime<3000 && showInterstitial) { //when an ad has loaded and less than 3000ms remain
                    progressBar.setProgress(100)
                    interstitialAdMobAm.show()
                    showInterstitial = false
                    // Cancelling stops later ticks and onFinish, so the view stays up until
                    // onAdClosed removes it.
                    this.cancel()
                } else {
                    // With a 10000 ms maximum and 7500 ms remaining, (10000 - 7500) / 10000 * 100
                    // = 25 percent.
                    val percentage = (timerMaxTime.toFloat() - remainingTime) / timerMaxTime * 100
                    println("Percentage: $percentage, remainingTime: $remainingTime")
                    progressBar.setProgress(percentage.toInt())
                }
            }

            override fun onFinish() {
                rootView.removeView(view)
            }
        }.start()
    }

    private fun showAd() {
        showInterstitial = true
    }
}
