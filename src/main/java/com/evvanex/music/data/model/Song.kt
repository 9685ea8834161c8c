/*
 * Serializable track metadata whose optional fields have defaults, with derived getters recomputed
 * on each access.
 */
package com.evvanex.music.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Song(
    val id: String,
    val name: String,
    val artist: String = "",
    val album: String = "",
    val durationMs: Long = 0L,
    val coverUrl: String = "",
    val platform: String = "netease", // 来源平台
    val fee: Int = 0,
    val localPath: String = "", // 非空代表本地文件
    val bitrate: Int = 0,
) {
    /**
     * A whitespace-only artist also gets the placeholder.
     */
    val displayArtist: String get() = artist.ifBlank { "未知歌手" }
    /**
     * A whitespace-only path counts as not local.
     */
    val isLocal: Boolean get() = localPath.isNotBlank()
}
