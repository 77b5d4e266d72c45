/*
 * Keeps at most one preloaded ad of each of three full-screen kinds (rewarded, rewarded
 * interstitial and interstitial) in private fields, loading them through the Google Mobile Ads SDK
 * once it finishes initializing. Each kind follows the same cycle: a load method fills its cached
 * field unless an ad is already cached or loading, a show method uses that field, and the dismiss
 * or show-failure callback clears it and starts the next load. While an ad is on screen,
 * background music is paused through SoundManager and resumed afterward. When nothing is cached,
 * the show methods still end by calling the caller's close callback, so the caller's flow
 * continues.
 */
package com.zalrovo.hangul.ads

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.zalrovo.hangul.util.SoundManager

/**
 * AdMob 광고 관리 매니저 (배너, 전면, 보상형 포함)
 */
object AdMobManager {
    private val TAG = "AdMobManager"

    /**
     * Each ad kind passes its own constant, unchanged, as the ad unit id in its load call.
     */
    const val TEST_BANNER_ID = "YOUR_BANNER_AD_UNIT_ID"
    const val TEST_INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    // 보상형 광고 ID
    const val TEST_REWARDED_ID = "YOUR_REWARDED_AD_UNIT_ID"
    // 보상형 전면 광고 ID
    const val TEST_REWARDED_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/5354013010"

    /**
     * These are the cached ready-to-show ads. Null means none is available, so the matching load
     * method may start a request.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * These flags block a second request while one is in flight. Both load callbacks reset them,
     * so a failed load can be retried by the next load call.
     */
    private var isRewardedLoading = false
    private var isRewardedInterstitialLoading = false
    private var isInterstitialLoading = false

    /**
     * Application onCreate에서 호출하여 초기화
     */
    fun initialize(context: Context) {
        // Preloading runs inside the initialization completion listener, so no ad request is made
        // before the SDK reports that initialization is done.
        MobileAds.initialize(context) { initializationStatus ->
            Log.d(TAG, "AdMob SDK Initialized: $initializationStatus")
            // 광고 미리 불러오기
            loadRewardedAd(context)
            loadRewardedInterstitialAd(context)
            loadInterstitialAd(context)
        }
    }

    // ─────────────────────────────────────────
    // 보상형 광고
    // ─────────────────────────────────────────

    /**
     * 보상형 광고 미리 불러오기 (중복 로드 방지)
     */
    fun loadRewardedAd(context: Context) {
        // Returns early when an ad is cached or a request is pending, so repeated calls from the
        // show paths and dismiss callbacks issue at most one request at a time.
        if (rewardedAd != null || isRewardedLoading) return
        isRewardedLoading = true
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            context,
            TEST_REWARDED_ID,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e(TAG, "Rewarded ad failed to load: ${loadAdError.message}")
                    // Clearing both the field and the flag restores the state from before the
                    // call, so the next loadRewardedAd starts a fresh request.
                    rewardedAd = null
                    isRewardedLoading = false
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d(TAG, "Rewarded ad loaded successfully.")
                    rewardedAd = ad
                    isRewardedLoading = false
                }
            }
        )
    }

    /**
     * 보상형 광고 보여주기
     * @param onUserEarnedReward 보상 지급 콜백
     * @param onAdOpened 광고창이 열렸을 때
     * @param onAdClosed 광고창이 완전히 닫혔을 때
     */
    fun showRewardedAd(
        activity: Activity,
        onUserEarnedReward: () -> Unit,
        onAdOpened: () -> Unit = {},
        onAdClosed: () -> Unit = {}
    ) {
        // With no cached ad, a reload is started, the reward is granted at once and onAdClosed
        // runs right after. onAdOpened is never called on this path.
        val ad = rewardedAd ?: run {
            Log.d(TAG, "Rewarded ad was not ready, reloading...")
            loadRewardedAd(activity)
            onUserEarnedReward() // 광고가 없으면 보상 지급 후 닫힘 처리
            onAdClosed()
            return
        }

        // The callback is attached before show so that the showed, dismissed and failed events all
        // reach it.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "Rewarded ad showed full screen.")
                SoundManager.pauseBgm()
                onAdOpened()
            }
            override fun onAdDismissedFullScreenContent() {
                // The field must be nulled before loadRewardedAd, because its guard would
                // otherwise see the spent ad and return without loading.
                rewardedAd = null // 재로드 위해 초기화
                loadRewardedAd(activity)
                SoundManager.resumeBgm()
                onAdClosed()
            }
            // A failed show takes the same path as a dismissal: the ad is discarded, a reload
            // begins, music resumes and onAdClosed is called.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                rewardedAd = null
                loadRewardedAd(activity)
                SoundManager.resumeBgm()
                onAdClosed()
            }
        }

        // The reward listener is separate from the dismissal callback, so onUserEarnedReward runs
        // only when the SDK reports an earned reward, and it can come before onAdClosed.
        ad.show(activity) { _ ->
            // 광고 시청 완료 시 보상 지급
            Log.d(TAG, "User earned reward!")
            onUserEarnedReward()
        }
    }

    // ─────────────────────────────────────────
    // 보상형 전면 광고
    // ─────────────────────────────────────────

    /**
     * 보상형 전면 광고 미리 불러오기
     */
    fun loadRewardedInterstitialAd(context: Context) {
        if (rewardedInterstitialAd != null || isRewardedInterstitialLoading) return
        isRewardedInterstitialLoading = true
        val adRequest = AdRequest.Builder().build()
        RewardedInterstitialAd.load(
            context,
            TEST_REWARDED_INTERSTITIAL_ID,
            adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e(TAG, "RewardedInterstitial ad failed to load: ${loadAdError.message}")
                    rewardedInterstitialAd = null
                    isRewardedInterstitialLoading = false
                }

                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    Log.d(TAG, "RewardedInterstitial ad loaded successfully.")
                    rewardedInterstitialAd = ad
                    isRewardedInterstitialLoading = false
                }
            }
        )
    }

    /**
     * 보상형 전면 광고 보여주기
     * @param onUserEarnedReward 보상 지급 콜백 (광고 시청 완료 시)
     * @param onAdOpened 광고창이 열렸을 때
     * @param onAdClosed 광고창이 완전히 닫혔을 때
     */
    fun showRewardedInterstitialAd(
        activity: Activity,
        onUserEarnedReward: () -> Unit,
        onAdOpened: () -> Unit = {},
        onAdClosed: () -> Unit = {}
    ) {
        // When no rewarded interstitial is cached, a load starts and the same callbacks are handed
        // to showRewardedAd. If no rewarded ad is cached either, that method grants the reward
        // directly.
        val ad = rewardedInterstitialAd ?: run {
            // 광고가 준비되지 않았으면 보상형 광고로 대체
            loadRewardedInterstitialAd(activity)
            showRewardedAd(activity, onUserEarnedReward, onAdOpened, onAdClosed)
            return
        }

        // This works like the rewarded handler: it pauses music on show, and on dismissal or
        // failure it clears the cache, reloads, resumes music and calls onAdClosed.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                SoundManager.pauseBgm()
                onAdOpened()
            }
            override fun onAdDismissedFullScreenContent() {
                rewardedInterstitialAd = null
                loadRewardedInterstitialAd(activity)
                SoundManager.resumeBgm()
                onAdClosed()
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                rewardedInterstitialAd = null
                loadRewardedInterstitialAd(activity)
                SoundManager.resumeBgm()
                onAdClosed()
            }
        }

        ad.show(activity) { _ ->
            // 광고 시청 완료 시 보상 지급
            onUserEarnedReward()
        }
    }

    // ─────────────────────────────────────────
    // 전면 광고
    // ─────────────────────────────────────────

    /**
     * 전면 광고 미리 불러오기
     */
    fun loadInterstitialAd(context: Context) {
        // This is the same duplicate-load guard as the other kinds, keyed on the interstitial
        // field and flag.
        if (interstitialAd != null || isInterstitialLoading) return
        isInterstitialLoading = true
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            TEST_INTERSTITIAL_ID,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e(TAG, "Interstitial ad failed to load: ${loadAdError.message}")
                    interstitialAd = null
                    isInterstitialLoading = false
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d(TAG, "Interstitial ad loaded successfully.")
                    interstitialAd = ad
                    isInterstitialLoading = false
                }
            }
        )
    }

    /**
     * 전면 광고 보여주기
     * @param onClosed 광고창이 완전히 닫혔을 때
     */
    fun showInterstitialAd(activity: Activity, onAdOpened: () -> Unit = {}, onClosed: () -> Unit = {}) {
        // Without a cached ad, only onClosed runs after a reload is started. There is no reward to
        // grant, and onAdOpened is skipped.
        val ad = interstitialAd ?: run {
            loadInterstitialAd(activity)
            onClosed()
            return
        }

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "Interstitial ad showed full screen.")
                SoundManager.pauseBgm()
                onAdOpened()
            }
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
                loadInterstitialAd(activity)
                SoundManager.resumeBgm()
                onClosed()
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                interstitialAd = null
                loadInterstitialAd(activity)
                SoundManager.resumeBgm()
                onClosed()
            }
        }
        // Interstitials are shown without a reward listener, so completion reaches the caller only
        // through onClosed in the callback above.
        ad.show(activity)
    }
}
