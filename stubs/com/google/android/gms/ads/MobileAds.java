// Stand-in for the Google Mobile Ads SDK (not served from a public registry): only the members the
// app calls. Initialisation completes on the main thread; no network is used.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {}

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(String initializationStatus);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        onMain(() -> listener.onInitializationComplete("ready (stand-in)"));
    }

    /** Every load callback of the stand-in completes on the main thread, as the SDK's do. */
    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
