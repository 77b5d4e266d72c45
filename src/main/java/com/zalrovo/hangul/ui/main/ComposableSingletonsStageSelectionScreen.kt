/*
 * Keeps the stage selection screen's back-arrow icon and ad banner as shared composable lambdas,
 * so every use reuses the same stored instance.
 */
package com.zalrovo.hangul.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.zalrovo.hangul.ui.common.AdBannerView

/**
 * Shared composable lambdas used by the stage selection screen.
 */
object ComposableSingletonsStageSelectionScreenKt {
    /**
     * The AutoMirrored arrow flips direction in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "뒤로가기")
    }

    internal val adBanner: @Composable () -> Unit = {
        AdBannerView()
    }
}
