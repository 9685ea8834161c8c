package com.evvanex.music.data.source

import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.model.Song
import com.evvanex.music.data.model.StreamResult

import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 多源路由器 —— 整个"自动换源"的大脑。
 *
 * 策略：
 *   ① 偏好源置顶 + 健康分数 + 优先级 动态排序；
 *   ② 追源：同一首歌并发问前 raceCount 个源，取第一个可用直链（对冲，不傻等）；
 *   ③ 每次请求记录成功/失败与延迟，刷新各源健康分数。
 */
class SourceRouter(
    private val sources: List<MusicSource>,
) {

    /**
     * Duplicate source ids share one health entry.
     */
    private val health: MutableMap<String, SourceHealth> = LinkedHashMap<String, SourceHealth>().also { map ->
        sources.forEach { map[it.id] = SourceHealth(it.id) }
    }

    fun allSources(): List<MusicSource> = sources.toList()

    fun healthOf(sourceId: String): SourceHealth? = health[sourceId]

    /**
     * 「偏好源」—— 若该源已启用，会被钉到候选清单最前面。
     * 设为 null 即交回自动（纯健康/优先级）排序。
     */
    var pinnedSourceId: String? = null

    /** 候选源排序：偏好源(若启用) 置顶 → 健康优先 → 成功率高 → 延迟低 → 优先级值小（priority 小=优先）。 */
    private fun rankedSources(): List<MusicSource> {
        val enabled = sources.filter { it.enabled }
        val pinned = pinnedSourceId?.let { pid -> enabled.firstOrNull { it.id == pid } }
        // Sources without health data count as available with a 0.5 rate. A latency of zero or
        // less, or none, sorts last.
        val body = enabled.sortedWith(
            compareByDescending<MusicSource> { health[it.id]?.available ?: true }
                .thenByDescending { health[it.id]?.successRate ?: 0.5f }
                .thenBy { health[it.id]?.lastLatencyMs?.takeIf { l -> l > 0 } ?: Long.MAX_VALUE }
                .thenBy { it.priority },
        )
        // A pinned id that is unknown or disabled is ignored, and the list stays purely
        // health-ordered.
        return if (pinned != null) listOf(pinned) + body.filter { it.id != pinned.id } else body
    }

    /**
     * 解析可播放直链。
     * 先对前 [raceCount] 个最优源并发对冲（取第一个有效链接），全部落空再串行兜底剩余源。
     */
    suspend fun resolve(song: Song, quality: Quality = Quality.HIGH, raceCount: Int = 2): StreamResult? {
        val ranked = rankedSources()
        if (ranked.isEmpty()) return null

        // 追源对冲：并发问前 raceCount 个，成功记分，失败记失败
        val winner = coroutineScope {
            // A raceCount above the source count races them all, and 0 makes every lookup serial.
            // A negative value throws in take/drop.
            // The racers hang on their own Job, so a loser still blocked in I/O does not hold up
            // the winner; once a link is in, the others are cancelled and record nothing.
            val racers = ranked.take(raceCount)
                .map { src ->
                    async(Job()) {
                        val start = System.currentTimeMillis()
                        val result = withTimeoutOrNull(TIMEOUT_MS) {
                            try {
                                src.streamUrl(song, quality)
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val elapsed = System.currentTimeMillis() - start
                        // A timeout, an exception or a null URL all count as a failure. Latency is
                        // recorded only on success.
                        if (result != null) health[src.id]?.onSuccess(elapsed) else health[src.id]?.onFail()
                        result
                    }
                }
                .toMutableList()
            // The first non-null result to arrive wins, whatever the racer's rank.
            var first: StreamResult? = null
            try {
                while (first == null && racers.isNotEmpty()) {
                    first = select { racers.forEach { d -> d.onAwait { racers -= d; it } } }
                }
            } finally {
                racers.forEach { it.cancel() }
            }
            first
        }
        winner?.let { return it }

        // 串行兜底剩余源
        for (s in ranked.drop(raceCount)) {
            val start = System.currentTimeMillis()
            val r = withTimeoutOrNull(TIMEOUT_MS) {
                try {
                    s.streamUrl(song, quality)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    null
                }
            }
            val elapsed = System.currentTimeMillis() - start
            if (r != null) {
                health[s.id]?.onSuccess(elapsed)
                return r
            }
            health[s.id]?.onFail()
        }
        return null
    }

    /** 多源聚合搜索：逐源查询（串行，方便早停），合并去重，健康/优先级优的先返。 */
    suspend fun search(keyword: String, limit: Int = 20): List<Song> {
        val merged = mutableListOf<Song>()
        for (s in rankedSources()) {
            val start = System.currentTimeMillis()
            val r = try {
                s.search(keyword, limit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
            val elapsed = System.currentTimeMillis() - start
            if (r.isNotEmpty()) { health[s.id]?.onSuccess(elapsed); merged += r } else health[s.id]?.onFail()
            // The early stop counts by the final dedup key: name and artist joined with "|" and
            // lowercased, so "Song"/"A" and "song"/"a" collapse into one entry.
            if (merged.distinctBy { (it.name + "|" + it.artist).lowercase(Locale.ROOT) }.size >= limit) break
        }
        return merged.distinctBy { (it.name + "|" + it.artist).lowercase(Locale.ROOT) }.take(limit)
    }

    /** 全源测活：并行探测，刷新健康分数。返回各源延迟（-1=不通）。 */
    suspend fun probeAll(): Map<String, Long> = coroutineScope {
        // Disabled sources are probed too.
        sources.map { s ->
            async {
                val latency = try {
                    withTimeoutOrNull(8_000L) { s.healthCheck() } ?: -1L
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    -1L
                }
                // A latency of 0 counts as a failure, just like -1.
                if (latency > 0) health[s.id]?.onSuccess(latency) else health[s.id]?.onFail()
                s.id to latency
            }
        }.awaitAll().toMap()
    }

    companion object {
        /**
         * Serial fallback can take up to 28 s for each remaining source.
         */
        private const val TIMEOUT_MS = 28_000L   // 单源超时
    }
}
