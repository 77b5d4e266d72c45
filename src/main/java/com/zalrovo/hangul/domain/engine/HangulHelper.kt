package com.zalrovo.hangul.domain.engine

/**
 * 한글 조합 관련 도우미 객체입니다.
 */
object HangulHelper {
    private const val HANGUL_BASE = 0xAC00
    private const val HANGUL_END = 0xD7A3

    /**
     * 오답 유인용 가짜 글자(Distractor)로 활용할 일반적인 음절 풀입니다.
     */
    val DISTRACTOR_CHARS = listOf(
        '가', '나', '다', '라', '마', '바', '사', '아', '자', '차',
        '카', '타', '파', '하', '별', '달', '해', '숲', '물', '빛',
        '꿈', '길', '꽃', '봄', '밤', '솔', '눈', '돌'
    )

    /**
     * 주어진 유니코드 문자가 한글 음절(가-힣) 범위에 속하는지 판별합니다.
     */
    fun isHangulSyllable(c: Char): Boolean {
        val cp = c.code
        // Inclusive range of precomposed syllables from 가 to 힣; standalone jamo such as ㄱ fall
        // outside it.
        return cp in HANGUL_BASE..HANGUL_END
    }
}
