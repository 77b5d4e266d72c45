/*
 * Defines three play modes, each carrying a Korean display name and description.
 */
package com.zalrovo.hangul.data.model

enum class GameMode(val displayName: String, val description: String) {
    STANDARD(
        "기본 모드 (단어 수만큼 시작 힌트)",
        "단어 수만큼 시작 글자가 미리 자동 배치됩니다."
    ),
    EASY(
        "쉬운 모드 (많은 시작 힌트)",
        "더 많은 시작 글자가 미리 자동 배치됩니다."
    ),
    HARD(
        "도전 모드 (시작 힌트 없음)",
        "시작 힌트 없이 모든 칸을 직접 채웁니다."
    );

    companion object {
        /**
         * NORMAL is the same instance as STANDARD, not a fourth entry in values().
         */
        val NORMAL: GameMode = STANDARD // Alias for STANDARD
    }
}
