/*
 * Keeps two composable lambdas in a singleton, so every caller passes the same instances instead
 * of creating new ones each composition.
 */
package com.zalrovo.hangul.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** The settings screen's title and back icon, cached as Compose lambdas. */
internal object SettingsScreenLambdas {

    /**
     * The content description is what screen readers announce for the back arrow icon.
     */
    @JvmField
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "\uB4A4\uB85C\uAC00\uAE30"
        )
    }

    /**
     * The title text is a fixed escaped literal drawn in bold.
     */
    @JvmField
    val titleText: @Composable () -> Unit = {
        Text("\uC124\uC815", fontWeight = FontWeight.Bold)
    }
}
