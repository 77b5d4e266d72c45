/*
 * Shows a modal dialog that lets the player spend one held hint or earn one by watching an ad. The
 * caller passes the current hint count, the day's ad views and the daily limit. The dialog keeps
 * no state of its own: from those values it works out whether the ad button is enabled and which
 * status and label text appears. Both actions report back through callbacks and then call
 * onDismiss, so the caller carries out the hint change or the ad. showUseHintButton switches
 * between a use-and-earn mode and an earn-only status mode.
 */
package com.zalrovo.hangul.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.ui.theme.primaryIndigo
import com.zalrovo.hangul.ui.theme.secondaryOrange

/**
 * Dialog for spending a hint and for earning one by watching an ad, capped both daily and by hints
 * held.
 */
@Composable
fun HintRewardDialog(
    currentHints: Int,
    dailyAdWatchedCount: Int,
    dailyMaxAdLimit: Int,
    onUseHint: () -> Unit = {},
    onWatchAd: () -> Unit,
    onDismiss: () -> Unit,
    showUseHintButton: Boolean = true
) {
    // The cap of 5 also appears as literal text in the two cap messages below, so changing it
    // needs those strings changed too.
    val maxHintLimit = UserPreferencesManager.MAX_HINT_LIMIT
    // Uses greater-or-equal, so a count above the limit, for example one over, still counts as
    // maxed and still blocks ads.
    val isHintMaxed = currentHints >= maxHintLimit
    // Clamped so overuse never shows a negative count: a limit of 3 with 4 watched gives -1, shown
    // as 0.
    val remainingAdCount = (dailyMaxAdLimit - dailyAdWatchedCount).coerceAtLeast(0)
    // Ads stay off at the hint cap even with views left, so watching one can never push hints past
    // the cap.
    val isAdAvailable = remainingAdCount > 0 && !isHintMaxed

    // Back press or an outside tap also calls onDismiss, with no hint used and no ad started.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The icon is decorative and has a null contentDescription, so screen readers skip
                // it and the title text carries the meaning.
                Icon(
                    imageVector = Icons.Filled.Lightbulb,
                    contentDescription = null,
                    modifier = Modifier.size(52.dp),
                    tint = secondaryOrange
                )
                Spacer(Modifier.height(12.dp))
                // The title follows showUseHintButton, so the earn-only mode reads as a status
                // view rather than a request for help.
                Text(
                    text = if (showUseHintButton) "힌트 도움받기" else "힌트 충전 및 보유 현황",
                    color = Color(0xFF212121),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                // Shows the raw count against the limit with no clamping, so a count above the
                // limit is displayed as it is.
                Text(
                    text = "보유 힌트: ${currentHints}개 / 최대 ${maxHintLimit}개",
                    color = primaryIndigo,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(16.dp))

                // 보유 힌트가 있을 때만 힌트 사용 버튼 표시
                if (showUseHintButton && currentHints > 0) {
                    // Calls onUseHint and then onDismiss. The dialog never lowers currentHints
                    // itself, so the caller must do that in onUseHint. With showUseHintButton
                    // false, this button is never shown, whatever the count.
                    Button(
                        onClick = { onUseHint(); onDismiss() },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = secondaryOrange
                        )
                    ) {
                        Text("한 개를 사용해 스와이프 가이드 문자 보기", fontWeight = FontWeight.Bold)
                    }
                    // This spacer sits inside the condition, so hiding the button also removes its
                    // gap and the guide box moves up.
                    Spacer(Modifier.height(12.dp))
                }

                // 안내 박스 (광고 시청 관련 사용자 고지형 가이드)
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF5F7FA)
                ) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            text = "💡 힌트 무료 충전",
                            color = Color(0xFF37474F),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(4.dp))
                        // Describes a reward of one hint per ad, but this dialog only calls
                        // onWatchAd. Whether a hint is actually added depends on the caller.
                        Text(
                            text = "전체화면 광고를 시청하면 힌트 1개를 즉시 충전해 드립니다.",
                            color = Color(0xFF757575),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(6.dp))
                        // The cap message replaces the remaining-views line, even when views
                        // remain.
                        if (isHintMaxed) {
                            Text(
                                text = "⚠️ 힌트 최대 보유 개수(5개)에 도달했습니다.",
                                color = secondaryOrange,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        } else {
                            // The count turns red once remainingAdCount reaches 0. For example, a
                            // limit of 3 with 3 watched reads "0 / 3" in red. This branch runs
                            // only below the hint cap.
                            Text(
                                text = "오늘 남은 시청 횟수: $remainingAdCount / $dailyMaxAdLimit",
                                color = if (remainingAdCount > 0) primaryIndigo else Color(0xFFE53935),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))

                // The enabled flag already blocks clicks when no ad is available. The same check
                // inside onClick ensures the callbacks can run only under that condition.
                Button(
                    onClick = {
                        if (isAdAvailable) {
                            // This is called before dismissal, and it is the only path by which
                            // the dialog starts an ad. It requires both an ad view left today and
                            // hints below the cap.
                            onWatchAd()
                            // Closes the dialog right after the ad is requested. Any updated
                            // counts appear only the next time the caller shows the dialog.
                            onDismiss()
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = isAdAvailable,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = primaryIndigo,
                        disabledContainerColor = Color(0xFFE0E0E0)
                    )
                ) {
                    // Like the header icon, this play icon is decorative. The label beside it
                    // gives the button its accessible meaning.
                    Icon(imageVector = Icons.Filled.PlayCircleOutline, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    // The label gives the reason the button is disabled. The three branches cover
                    // maxed, out of views, and available, which matches the inputs of
                    // isAdAvailable.
                    Text(
                        text = when {
                            // The cap is checked first, so when both limits apply the cap message
                            // wins, matching the box above.
                            isHintMaxed -> "힌트 최대 보유(5개) 중"
                            // Reached only when hints are below the cap. The <= 0 test works on
                            // the clamped value, which is never negative, so in practice it
                            // matches exactly 0.
                            remainingAdCount <= 0 -> "오늘 힌트 시청 한도 소진"
                            else -> "광고 보고 힌트 받기"
                        },
                        fontWeight = FontWeight.Bold
                    )
                }
                // A smaller gap than the 16 dp above sets the close action apart as secondary to
                // the two main buttons.
                Spacer(Modifier.height(8.dp))
                // Closes without using a hint or starting an ad.
                TextButton(onClick = onDismiss) {
                    Text("닫기", color = Color(0xFF78909C))
                }
            }
        }
    }
}
