/*
 * Playback quality tiers declared in ascending br order, each pairing a display label with that
 * number.
 */
package com.evvanex.music.data.model

enum class Quality(val label: String, val br: Int) {
    SMOOTH("流畅", 128),
    STANDARD("标准", 192),
    HIGH("高品", 320),
    LOSSLESS("无损", 999),
    HIRES("Hi-Res", 1900);

    /**
     * The key "high" has no branch of its own and reaches HIGH through else.
     */
    companion object {
        /** 按字符串 key 取品质，未知 key 时返回 HIGH */
        fun fromKey(k: String): Quality = when (k) {
            "smooth"   -> SMOOTH
            "standard" -> STANDARD
            "lossless" -> LOSSLESS
            "hires"    -> HIRES
            else       -> HIGH
        }
    }
}
