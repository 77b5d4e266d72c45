/*
 * Stores the vocabulary screen's back-arrow icon once as a composable lambda, so every use shares
 * one instance.
 */
package com.zalrovo.hangul.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by the vocabulary screen.
 */
object ComposableSingletonsVocabularyScreenKt {
    /**
     * The AutoMirrored icon points the other way in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "뒤로가기")
    }
}
