package com.zalrovo.hangul.domain.usecase

import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.CrosswordStage

/**
 * 자모 타일 풀에서 드래그 배치 및 키패드 타이핑 시 발생한 결과를 담는 데이터 클래스
 */
data class TileSolveResult(
    val updatedStage: CrosswordStage,
    val nextFocusedRow: Int,
    val nextFocusedCol: Int,
    val nextActiveClue: CrosswordClue?,
    val isStageClear: Boolean,
    val isStageFailed: Boolean = false
)
