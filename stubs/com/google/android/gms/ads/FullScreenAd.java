// Stand-in for the Google Mobile Ads SDK: what the interstitial, rewarded and rewarded-interstitial
// stand-ins share. show() runs showed -> (reward) -> dismissed at once; nothing is drawn.
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    public interface OnUserEarnedRewardListener {
        void onUserEarnedReward(String rewardItem);
    }

    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    protected void run(OnUserEarnedRewardListener onReward) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) callback.onAdShowedFullScreenContent();
        if (onReward != null) onReward.onUserEarnedReward("1 hint");
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
