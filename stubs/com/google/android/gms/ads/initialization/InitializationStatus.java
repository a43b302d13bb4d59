// Stand-in for the Google Mobile Ads SDK: the status handed to OnInitializationCompleteListener.
// It carries nothing, since the stand-in has no mediation adapters to report on.
package com.google.android.gms.ads.initialization;

/**
 * The SDK's version declares getAdapterStatusMap; this one has no methods.
 */
public interface InitializationStatus {
}
