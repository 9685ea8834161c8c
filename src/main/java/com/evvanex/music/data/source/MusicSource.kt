package com.evvanex.music.data.source

import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.model.Song
import com.evvanex.music.data.model.StreamResult

/**
 * 数据源接口 —— 业务层只与此接口对话。
 *
 * 实现：
 *  - GdStudioSource：基础 4 平台 + 多镜像
 */
interface MusicSource {
    /** 唯一 ID */
    val id: String

    /** 显示名 */
    val name: String

    /** 优先级 */
    val priority: Int

    /** 是否启用 */
    var enabled: Boolean

    /**
     * 关键词搜索
     * @param keyword 用户输入
     * @param limit  返回上限
     */
    suspend fun search(keyword: String, limit: Int = 20): List<Song>

    /**
     * 拿到播放直链（按 quality 降级）
     */
    suspend fun streamUrl(song: Song, quality: Quality): StreamResult?

    /**
     * 健康检查 —— 返回延迟毫秒，失败返回 -1
     */
    suspend fun healthCheck(): Long
}
