/*
 * Initializes the Mobile Ads SDK once when the application process starts, before any activity
 * loads ads, and ignores the completion status.
 */
package com.mirevik

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
        })
    }
}
