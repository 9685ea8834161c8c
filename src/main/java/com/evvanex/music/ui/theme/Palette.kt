package com.evvanex.music.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 深色主题色板
 */
object Palette {
    // ─── Neutral · 中性色 ─────────────────────────
    val bgDeep = Color(0xFF080B14)       // 最底层背景（边框/分割线衬底）
    /**
     * Backgrounds brighten from bgDeep to bgFloat. Keep that order so higher layers stay lighter
     * than those beneath.
     */
    val bgBase = Color(0xFF0D1119)       // 页面基础背景
    val bgRaised = Color(0xFF141A26)      // 卡片/面板一级浮起
    val bgCard = Color(0xFF1A2130)       // 卡片二级、菜单
    val bgFloat = Color(0xFF232B3D)       // 弹窗/抽屉

    // ─── Brand · 品牌色 ───────────────────────────
    val primary = Color(0xFF4DA3FF)       // 主操作/进度
    /**
     * Darker than primary, so a pressed state reads as sunk.
     */
    val primaryDeep = Color(0xFF2B6FE0)   // 主操作按下态
    /**
     * Also the end stop of brandGradient, so changing it changes that gradient too.
     */
    val accent = Color(0xFF7B6BFF)        // 高亮/莹光

    // ─── Accent Warm · 温暖点缀色 ──────────────────
    val accentWarm = Color(0xFFFF6B9D)   // 我喜欢/标签/荣誉

    // ─── Text · 文字色（三级）─────────────────────
    val textPrimary = Color(0xFFF0F4FC)   // 主要文字
    val textSecondary = Color(0xFFA8B4CC) // 次要文字/副标题
    val textTertiary = Color(0xFF66718C)  // 提示/占位
    val textDisabled = Color(0xFF3D475C)  // 禁用

    // ─── Semantic · 语义色 ─────────────────────────
    val success = Color(0xFF35D07F)      // 成功/已连接
    val warning = Color(0xFFFFB020)      // 警告/缓存中（醒目橙）
    val error = Color(0xFFFF5A5F)        // 错误/失败

    // ─── 衍生：品牌渐变（用于进度与强调面）──────────
    val brandGradient = listOf(primary, accent)

    // ─── 封面兜底渐变 ─────────────────────────────
    val coverPlaceholder = listOf(Color(0xFF1E2738), Color(0xFF2A3547))
}
