/*
 * Named colour constants for the app; ZalroVoColors in Theme.kt maps five of them onto Material
 * colour roles.
 */
package com.zalrovo.hangul.ui.theme

import androidx.compose.ui.graphics.Color

val primaryIndigo = Color(0xFF3F51B5)
val primaryIndigoLight = Color(0xFFE8EAF6)
val primaryIndigoDark = Color(0xFF283593)
val secondaryOrange = Color(0xFFFF9800)
val backgroundLight = Color(0xFFF5F7FA)
val correctGreen = Color(0xFF2E7D32)
val textPrimary = Color(0xFF212121)
