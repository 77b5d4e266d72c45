/*
 * Stores the main lobby's fixed pieces of UI as composable lambdas, each built once in this object
 * and then handed to layout slots as ready-made content. None of them takes parameters or reads
 * state, so each one draws the same thing every time it is composed. The label lambdas use a
 * RowScope receiver, which matches the content slot of Material3 buttons. The title and text
 * lambdas fill the title and body slots of the restart confirmation.
 */
package com.zalrovo.hangul.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalrovo.hangul.ui.common.AdBannerView

/**
 * Shared composable lambdas used by the main lobby screen.
 */
object ComposableSingletonsMainLobbyScreenKt {
    /**
     * A bare banner with no container; use adBottomBar when a white, full-width, shadowed strip is
     * wanted.
     */
    internal val adBanner: @Composable () -> Unit = {
        AdBannerView()
    }

    // Bottom bar holding the ad banner
    internal val adBottomBar: @Composable () -> Unit = {
        Surface(modifier = Modifier.fillMaxWidth(), color = Color.White, shadowElevation = 8.dp) {
            // The Surface supplies the white background and the 8.dp shadow that set the banner
            // apart from the content above it, and fillMaxWidth stretches the strip across the
            // bar.
            AdBannerView()
        }
    }

    /**
     * contentDescription gives screen readers a label, and the white tint assumes a dark
     * background behind the icon.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Settings, contentDescription = "설정", tint = Color.White, modifier = Modifier)
    }

    // Vocabulary shortcut content
    internal val vocabularyShortcut: @Composable () -> Unit = {
        Row(modifier = Modifier.padding(all = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // A null contentDescription marks the icon as decorative, because the two texts beside
            // it already carry the meaning.
            Icon(imageVector = Icons.Default.MenuBook, contentDescription = null, modifier = Modifier.size(size = 22.dp), tint = Color(0xFF81C784))
            Spacer(modifier = Modifier.width(width = 6.dp))
            // Stacks a small grey 10.sp caption above a bold white 12.sp call to action, both
            // aligned to the start.
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = "나의 단어장", color = Color(0xFFE0E0E0), fontSize = 10.sp)
                Text(text = "단어 복습하기 >", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

    /**
     * The RowScope receiver lets this label be passed straight in as a button's content.
     */
    internal val restartButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "새로 시작", modifier = Modifier)
    }

    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "취소", modifier = Modifier)
    }

    internal val restartDialogTitle: @Composable () -> Unit = {
        Text(text = "새로하기 확인", modifier = Modifier, fontWeight = FontWeight.Bold)
    }

    /**
     * The "\n" splits the body into two lines, and the second line states that progress resets to
     * stage 1.
     */
    internal val restartDialogText: @Composable () -> Unit = {
        Text(text = "1단계부터 처음으로 새로 시작하시겠습니까?\n(현재 진행 상황이 1단계로 리셋됩니다.)", modifier = Modifier)
    }
}
