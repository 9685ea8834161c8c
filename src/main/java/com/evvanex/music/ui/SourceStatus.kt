package com.evvanex.music.ui

/** 数据源健康信息 */
data class SourceStatus(
    val id: String,
    val name: String,
    val latencyMs: Long,
    val successRate: Float,
    val available: Boolean,
    val enabled: Boolean,
)
