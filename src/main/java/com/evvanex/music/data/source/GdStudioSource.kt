/*
 * Searches several music platforms and resolves playable stream links through a list of
 * interchangeable mirror hosts, hiding every network or parse failure behind empty or null
 * results. All requests go through one blocking helper, run inside IO coroutines, and are built
 * from whichever mirror the shared currentBaseIndex points at. Stream lookups and failed health
 * checks advance that index, so a rotation persists for all later searches and lookups on the same
 * instance. Requires a non-empty bases list.
 */
package com.evvanex.music.data.source

import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.model.Song
import com.evvanex.music.data.model.StreamResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.*
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * GdStudio 基础源 —— 网易云 / QQ / 酷狗 / 酷我 的搜索与直链。
 *
 * 设计要点：
 *  - 多镜像：bases 列表按当前下标取用，直链或健康检查失败时轮换到下一个
 *  - 搜索：按平台分别请求 types=search
 *  - 直链：按音质梯度降级：HIRES / LOSSLESS(999) → HIGH(320) → STANDARD(192) → SMOOTH(128)
 *  - 容错：网络错误、解析错误都不抛异常，返回空/null
 *  - 封面：直返上游给的 pic_id 转 https://p1.music.126.net 链
 */
class GdStudioSource(
    override val id: String,
    override val name: String,
    override val priority: Int,
    private val bases: List<String>,
    private var currentBaseIndex: Int = 0,
) : MusicSource {

    override var enabled: Boolean = true

    /**
     * Connect and read limits are each capped by the 30 second call timeout, so one request never
     * blocks longer than that, retries included.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Lenient parsing with unknown keys ignored, so extra or loosely formatted upstream fields do
     * not fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    private val ua = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 " +
        "(KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"

    /**
     * The modulo keeps the lookup in range even if the starting index passed to the constructor is
     * larger than the list, for example index 5 with 3 mirrors gives mirror 2.
     */
    private fun base(): String = bases[currentBaseIndex % bases.size]

    private fun rotateBase() {
        // With a single mirror the index never changes; with 3 mirrors, index 2 wraps back to 0.
        if (bases.size > 1) currentBaseIndex = (currentBaseIndex + 1) % bases.size
    }

    /** 同步 GET，自动 UA + Referer，超时控制交给 client。 */
    private fun get(url: String): String? {
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", ua)
            .header("Referer", "https://music.163.com/")
            .build()
        return try {
            // The body is read inside use, so the response is closed before returning; a non-2xx
            // status or any exception gives null.
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) null else resp.body?.string()
            }
        } catch (_: Exception) {
            null
        }
    }

    // ============================================================
    //  搜索
    // ============================================================
    override suspend fun search(keyword: String, limit: Int): List<Song> = withContext(Dispatchers.IO) {
        val encodedKeyword = URLEncoder.encode(keyword, "UTF-8")
        val platforms = listOf("netease", "tencent", "kugou", "kuwo")
        val aggregated = mutableListOf<Song>()

        for (platform in platforms) {
            // Each platform is asked for up to limit results, so a full first platform stops the
            // loop; with limit 0 or below nothing is requested and the list is empty.
            if (aggregated.size >= limit) break
            val url = "${base()}/api.php?types=search&source=$platform&name=$encodedKeyword&count=$limit"
            val body = get(url) ?: continue
            aggregated += parseSearch(body, platform)
        }

        // 去重保留首个出现
        val seen = HashSet<String>()
        // Only the first song for each platform-and-id pair is kept, and the result is trimmed to
        // limit after deduplication.
        aggregated.filter { seen.add("${it.platform}:${it.id}") }
            .take(limit)
    }

    private fun parseSearch(body: String, platform: String): List<Song> = try {
        val arr = json.parseToJsonElement(body) as? JsonArray ?: emptyList<JsonObject>()
        arr.mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            // Entries without an id or name are dropped, while missing artist, album or duration
            // fall back to empty or zero.
            val sid = o["id"]?.jsonPrimitive?.content ?: return@mapNotNull null
            val name = o["name"]?.jsonPrimitive?.content ?: return@mapNotNull null
            val artist = o["artist"]?.jsonPrimitive?.content ?: ""
            val album = o["album"]?.jsonPrimitive?.content ?: ""
            val durSec = o["duration"]?.jsonPrimitive?.longOrNull ?: 0L
            val picId = o["pic_id"]?.jsonPrimitive?.content
            val cover = if (picId.isNullOrBlank()) "" else "https://p1.music.126.net/$picId"
            // Duration arrives in seconds and is stored in milliseconds, so 215 becomes 215000.
            Song(
                sid,
                name,
                artist,
                album,
                durSec * 1000L,
                cover,
                platform,
                0,
            )
        }
    } catch (_: Exception) {
        emptyList()
    }

    // ============================================================
    //  直链解析（音质降级）
    // ============================================================
    override suspend fun streamUrl(song: Song, quality: Quality): StreamResult? = withContext(Dispatchers.IO) {
        // 按 quality 决定从哪个 br 值开始尝试
        val ladder = when (quality) {
            Quality.HIRES, Quality.LOSSLESS -> listOf(999, 320, 192, 128)
            Quality.HIGH -> listOf(320, 192, 128)
            Quality.STANDARD -> listOf(192, 128)
            Quality.SMOOTH -> listOf(128)
        }

        // Two passes over the ladder: for HIGH, 320, 192 and 128 are tried on the current mirror,
        // then the mirror rotates and all three are retried, at most six requests before returning
        // null.
        repeat(2) {
            for (br in ladder) {
                val url = "${base()}/api.php?types=url&source=${song.platform}&id=${song.id}&br=$br"
                val body = get(url) ?: continue
                val stream = parseStream(body) ?: continue
                // The first usable link wins, tagged with this source's id and name so callers
                // know where it came from.
                return@withContext stream.copy(sourceId = id, sourceName = name)
            }
            rotateBase()
        }
        null
    }

    private fun parseStream(body: String): StreamResult? = try {
        val root = json.parseToJsonElement(body).jsonObject
        val u = root["url"]?.jsonPrimitive?.content
        // Blank URLs or values not starting with http count as failure, moving the ladder to the
        // next bitrate; missing br or size become 0.
        if (u.isNullOrBlank() || !u.startsWith("http")) null
        else StreamResult(
            url = u,
            bitrate = root["br"]?.jsonPrimitive?.intOrNull ?: 0,
            size = root["size"]?.jsonPrimitive?.longOrNull ?: 0,
        )
    } catch (_: Exception) {
        null
    }

    // ============================================================
    //  健康检查
    // ============================================================
    override suspend fun healthCheck(): Long = withContext(Dispatchers.IO) {
        val t0 = System.currentTimeMillis()
        val body = get("${base()}/api.php?types=search&source=netease&name=test&count=1")
        // Latency is the wall time of one small search request; a failed or blank reply rotates
        // the mirror so the next check tries another host.
        if (!body.isNullOrBlank()) System.currentTimeMillis() - t0 else {
            rotateBase()  // 失败时只轮换一次
            -1L
        }
    }
}
