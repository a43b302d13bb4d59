/*
 * Hosts the app's navigation and manages its ads. onCreate pins a LoadingScreen over the activity,
 * loads a separate interstitial for later use, adds a banner and reads the action threshold from
 * resources. Callers go through showIntersititalAd, which counts actions and shows the
 * interstitial only when the count reaches zero; in every case the caller's listener gets
 * onAdClosed, either at once or after the shown ad closes. Image picker results navigate to the
 * edit screen, and permission results go to PermissionHelper.
 */
package com.mirevik

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.example.webelinxgallerylib.controllers.IMAGE_PICKER_CODE
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.mirevik.util.IAdsListener
import com.mirevik.util.PermissionHelper

class MainActivity : AppCompatActivity() {
    private lateinit var loadingScreen: LoadingScreen
    var interstitialAd: InterstitialAd? = null
    /**
     * Reset to false on each reload and set true only in onAdLoaded.
     */
    var interstitialLoaded = false

    /**
     * Decremented on each showIntersititalAd call and reset to the start value after an ad is
     * shown.
     */
    private var interstitalCounter: Int = 0
    private var interstitalCounterStartVal: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        loadingScreen = LoadingScreen(this)
        loadingScreen.initStartIntestitial(this)
        loadInterstitialAd()
        loadBannerAd()
        interstitalCounter = resources.getInteger(R.integer.actionsToShowInterstitial)
        interstitalCounterStartVal = resources.getInteger(R.integer.actionsToShowInterstitial)
    }

    fun loadInterstitialAd(){
        interstitialLoaded = false
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.adUnitId = getString(R.string.interstitialAdMobPlacment)
        interstitialAd!!.loadAd(AdRequest.Builder().build())
        interstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() { //when the ad is closed, a new one is loaded and the listener is notified
                super.onAdClosed()
                // Reloading replaces interstitialAd with a new instance, and interstitialLoaded
                // stays false until that one loads.
                loadInterstitialAd()
                adsListener.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                interstitialLoaded = true
            }
        }
    }

    /**
     * Set on each showIntersititalAd call; onAdClosed above depends on it having been set before
     * any ad closes.
     */
    private lateinit var adsListener: IAdsListener
    fun showIntersititalAd( iAdsListener: IAdsListener){
        adsListener = iAdsListener
        --interstitalCounter
        // Example with a start value of 3: three calls take the counter to 2, 1, then 0, and the
        // third call shows the ad if it has loaded.
        if(interstitialLoaded && interstitalCounter == 0){
            interstitialAd!!.show()
            interstitalCounter = interstitalCounterStartVal
        } else if(interstitalCounter==0) {
            // The ad has not loaded yet, so the counter returns to 1 and the next call tries again
            // at 0.
            ++interstitalCounter
            adsListener.onAdClosed()
        }else{
            adsListener.onAdClosed()
        }
    }

    fun loadBannerAd(){
        val adView = AdView(this)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = getString(R.string.bannerAdMobPlacment)

        val adRequest = AdRequest.Builder()
            .build()

        adView.loadAd(adRequest)

        // banner_holder is in activity_main, so this call must follow setContentView.
        val layout = findViewById<RelativeLayout>(R.id.banner_holder)
        layout.addView(adView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_PICKER_CODE && resultCode == RESULT_OK) {
            // The picked image's URI is passed as a string under photo_uri.
            val photoUri = data!!.data
            val photo = bundleOf("photo_uri" to photoUri.toString())
            findNavController(R.id.nav_host_fragment_container).navigate(
                R.id.action_mainFragment_to_editFragment,
                photo
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
