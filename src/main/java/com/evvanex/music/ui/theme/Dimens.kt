/*
 * Holds shared dp constants for corner radii, spacing and fixed bar heights, read directly as
 * properties of a singleton object.
 */
package com.evvanex.music.ui.theme

import androidx.compose.ui.unit.dp

/**
 * 全局尺寸与圆角规范。
 */
object Dimens {
    // ─── 圆角令牌 ─────────────────────────────────────
    val radiusSm = 8.dp
    val radiusMd = 12.dp
    val radiusLg = 16.dp
    val radiusXl = 20.dp
    /**
     * Large enough that a clamped rounded corner becomes a fully rounded end.
     */
    val radiusFull = 999.dp

    // ─── 间距令牌 ─────────────────────────────────────
    /** 页面水平/垂直内边距 */
    val screenPadding = 16.dp
    /** 列表项之间的垂直间距 */
    val cardGap = 12.dp

    // ─── 尺寸常量 ─────────────────────────────────────
    /** 底部导航栏高度 */
    val navBarHeight = 56.dp
    /** 迷你播放器高度 */
    val miniPlayerHeight = 64.dp
    /** 顶部栏高度 */
    val topBarHeight = 52.dp
}
