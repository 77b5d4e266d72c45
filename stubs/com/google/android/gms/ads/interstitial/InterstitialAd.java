// Stand-in for the Google Mobile Ads SDK interstitial: every load succeeds on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.onMain(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void show(Activity activity) { run(null); }
}
