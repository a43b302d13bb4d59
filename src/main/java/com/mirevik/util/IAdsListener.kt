/*
 * Lets ad-showing code hand control back once its step ends; BackPressedAdsListener resumes back
 * navigation this way.
 */
package com.mirevik.util

/**
 * Called once the interstitial step is over, whether an ad was shown or not.
 */
interface IAdsListener {
    fun onAdClosed()
}
