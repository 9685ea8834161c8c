/*
 * Defines the sp type scale, ordered from display at 28 down to micro at 10.
 */
package com.evvanex.music.ui.theme

import androidx.compose.ui.unit.sp

/**
 * 字号体系。仅用于文本字号刻度，非屏幕尺寸规范。
 */
object TextSize {
    val display = 28.sp
    val titleLg = 22.sp
    val title = 18.sp
    val subtitle = 15.sp
    val body = 14.sp
    val caption = 12.sp
    val micro = 10.sp
}
