package com.zalrovo.hangul.ui.common

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    /**
     * 화면 상단에 토스트를 표시합니다.
     */
    fun showTopToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        // The 180 offset is raw pixels, not dp, so the gap from the top shrinks on denser screens.
        val toast = Toast.makeText(context, message, duration)
        // 중력을 상단 중앙(Gravity.TOP | Gravity.CENTER_HORIZONTAL)으로 설정
        // y-오프셋은 180px
        toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 180)
        toast.show()
    }
}
