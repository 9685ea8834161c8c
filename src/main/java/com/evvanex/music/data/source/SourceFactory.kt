/*
 * Builds the default source list: two GdStudioSource entries share the same three mirrors, the
 * backup trying them in reverse order, then the Netease fallback at priority 50.
 */
package com.evvanex.music.data.source

/** 默认音源：gd-studio 多镜像 + 网易云官方保底 */
object SourceFactory {
    private val GD_BASES = listOf(
        "https://music-api.gdstudio.xyz",
        "https://music-api.gdstudio.top",
        "https://music.gdstudio.xyz"
    )

    fun buildDefaultSources(): MutableList<MusicSource> = mutableListOf(
        GdStudioSource("gd-320", "聚合源·高品", priority = 1, bases = GD_BASES),
        GdStudioSource("gd-backup", "聚合源·备用", priority = 2, bases = GD_BASES.reversed()),
        NeteaseOfficialSource()
    )
}
