// Stand-in for the Google Mobile Ads SDK: banner events (the stand-in banner never fails to load).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {}
}
