package com.zalrovo.hangul.ui.game

/**
 * Sent once a stage is cleared. With no interstitial due, the screen moves on at once.
 */
data class StageClearEvent(
    val clearedStageNumber: Int,
    val nextStageNumber: Int,
    val isLastStage: Boolean,
    val elapsedSeconds: Long,
    val shouldShowAd: Boolean
) {
    val isFastClear: Boolean get() = !shouldShowAd
}
