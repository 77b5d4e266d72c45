package com.zalrovo.hangul.ui.common

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdBannerAdListener(private val adView: AdView) : AdListener() {

    /**
     * Retries with the fixed standard banner size. Any exception from resizing or reloading is
     * only logged.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        try {
            adView.setAdSize(AdSize.BANNER)
            adView.loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
