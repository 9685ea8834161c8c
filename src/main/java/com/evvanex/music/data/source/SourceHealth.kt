/*
 * Counts attempts, successes and consecutive failures for one source and derives a success rate
 * and an availability flag from them; the counter updates and both derived reads lock on the
 * instance.
 */
package com.evvanex.music.data.source

/**
 * 单个音源的健康记录 —— SourceRouter 据此排序。
 * 各方法加锁，竞速与测活的并发协程可同时调用。
 */
class SourceHealth(val id: String) {
    private var attempts = 0
    private var successes = 0
    private var failsInRow = 0

    /** 最近一次成功的延迟（毫秒），尚无成功时为 0 */
    @Volatile
    var lastLatencyMs: Long = 0L
        private set

    /** 成功率；尚无记录时按 0.5 计 */
    val successRate: Float
        /**
         * Example: 3 successes in 4 attempts gives 0.75.
         */
        @Synchronized get() = if (attempts == 0) 0.5f else successes.toFloat() / attempts

    /** 连续失败达到 [MAX_FAILS_IN_ROW] 次即视为不可用，下一次成功恢复 */
    val available: Boolean
        @Synchronized get() = failsInRow < MAX_FAILS_IN_ROW

    @Synchronized
    fun onSuccess(latencyMs: Long) {
        attempts++
        successes++
        failsInRow = 0
        lastLatencyMs = latencyMs
    }

    @Synchronized
    fun onFail() {
        attempts++
        failsInRow++
    }

    companion object {
        const val MAX_FAILS_IN_ROW = 3
    }
}
