/*
 * Shows a banner ad inside Compose by wrapping an AdView in AndroidView. The surrounding Box spans
 * the full width and is at least 50dp tall. The factory builds the AdView once when it enters the
 * composition, giving it an adaptive size from getAdaptiveAdSize, a unit id and an
 * AdBannerAdListener, and then requests the first ad.
 */
package com.zalrovo.hangul.ui.common

import android.content.Context
import android.widget.FrameLayout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

@Composable
fun AdBannerView(
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .wrapContentHeight(),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = { ctx ->
                AdView(ctx).apply {
                    // The size is set before loadAd, since an AdView's size can be set only once.
                    adSize = getAdaptiveAdSize(ctx)
                    
                    adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    
                    // 가로로 꽉 차게 보여주되, 높이는 콘텐츠 크기에 맞춤
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    
                    // On load failure the listener requests another ad.
                    adListener = AdBannerAdListener(this)
                    
                    // The first request goes out only after the listener is attached, so a failure
                    // here triggers a reload.
                    loadAd(AdRequest.Builder().build())
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        )
    }
}

/**
 * 가로 폭(AdWidth)에 따라 동적으로 배너의 크기를 Adaptive(적응형)로 산출합니다.
 */
private fun getAdaptiveAdSize(context: Context): AdSize {
    val displayMetrics = context.resources.displayMetrics
    val adWidthPixels = displayMetrics.widthPixels
    val density = displayMetrics.density
    // Converts the screen width from pixels to dp, e.g. 1080 px at density 2.75 gives 392 dp after
    // truncation; it uses the whole screen width, not the Box's width.
    val adWidth = (adWidthPixels / density).toInt()
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
}
