/*
 * Wraps content in MaterialTheme with one fixed light colour scheme built from the Color.kt
 * constants, so every caller gets the same colours. Roles not set here keep the lightColorScheme
 * defaults.
 */
package com.zalrovo.hangul.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val ZalroVoColors = lightColorScheme(
    primary = primaryIndigo,
    primaryContainer = primaryIndigoLight,
    secondary = secondaryOrange,
    background = backgroundLight,
    onBackground = textPrimary,
    onSurface = textPrimary
)

@Composable
fun ZalroVoTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = ZalroVoColors, content = content)
}
