// Stand-in for the Google Mobile Ads SDK: banner events (the stand-in banner always loads).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
