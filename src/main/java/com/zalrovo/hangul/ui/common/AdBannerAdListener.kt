package com.zalrovo.hangul.ui.common

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdBannerAdListener(private val adView: AdView) : AdListener() {

    /**
     * Requests another ad for the same view; its size is kept, since an AdView's size can only be
     * set once. Any exception from reloading is only logged.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        try {
            adView.loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
