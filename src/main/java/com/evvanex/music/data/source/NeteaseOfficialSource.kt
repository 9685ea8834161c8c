/*
 * Fetches song search results and playable stream URLs from music.163.com web endpoints over one
 * shared OkHttp client. Every request goes through get, and callers turn a null body or
 * unparseable JSON into an empty list or null instead of throwing. All suspend methods run their
 * blocking calls on Dispatchers.IO. healthCheck times the search endpoint as a latency probe.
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
 * 网易云【官方】直抓源 - 仅作最低保底。
 * 依赖接口 /song/enhance/player/url，code!=200 或无 url 时返回 null。
 */
class NeteaseOfficialSource(
    override val id: String = "netease-official",
    override val name: String = "网易云官方",
    override val priority: Int = 50
) : MusicSource {
    override var enabled = true
    /**
     * Connect attempts give up after 8 s and a stalled read after 12 s, so a dead host cannot
     * block a call indefinitely.
     */
    private val client = OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(12, TimeUnit.SECONDS).build()
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val headers = mapOf(
        "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
        "Referer" to "https://music.163.com/"
    )

    /**
     * Returns the body only for a 2xx status; any exception or non-success status yields null, and
     * use closes the response either way.
     */
    private fun get(url: String): String? = try {
        val req = Request.Builder().url(url).apply { headers.forEach { (k, v) -> header(k, v) } }.build()
        client.newCall(req).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) { null }

    override suspend fun search(keyword: String, limit: Int): List<Song> = withContext(Dispatchers.IO) {
        // Only the keyword is URL-encoded; limit is inserted into the query as is.
        val kw = URLEncoder.encode(keyword, "UTF-8")
        // 1 = 单曲搜索
        val raw = get("https://music.163.com/api/search/get?s=$kw&type=1&limit=$limit") ?: return@withContext emptyList()
        try {
            val root = json.parseToJsonElement(raw).jsonObject
            // A missing result object or songs array gives an empty list, the same as a network
            // failure.
            val songs = root["result"]?.jsonObject?.get("songs") as? JsonArray ?: return@withContext emptyList()
            // Entries that are not objects, or that lack an id or name, are dropped rather than
            // failing the whole search.
            songs.mapNotNull { el ->
                val o = el as? JsonObject ?: return@mapNotNull null
                val sid = o["id"]?.jsonPrimitive?.content ?: return@mapNotNull null
                // Artist names are joined with a slash, so artists A and B give "A/B", and an
                // artist without a name adds an empty segment.
                val artists = (o["artists"] as? JsonArray)?.joinToString("/") {
                    it.jsonObject["name"]?.jsonPrimitive?.content ?: ""
                } ?: ""
                val album = o["album"]?.jsonObject
                Song(
                    id = sid, name = o["name"]?.jsonPrimitive?.content ?: return@mapNotNull null,
                    artist = artists,
                    album = album?.get("name")?.jsonPrimitive?.content ?: "",
                    durationMs = o["duration"]?.jsonPrimitive?.longOrNull ?: 0,
                    coverUrl = album?.get("picUrl")?.jsonPrimitive?.content ?: "",
                    platform = "netease",
                    fee = o["fee"]?.jsonPrimitive?.intOrNull ?: 0,
                )
            }
        } catch (e: Exception) { emptyList() }
    }

    override suspend fun streamUrl(song: Song, quality: Quality): StreamResult? = withContext(Dispatchers.IO) {
        // Maps the quality tier to the br parameter in bits per second; LOSSLESS and HIRES both
        // request 999000.
        val br = when (quality) {
            Quality.LOSSLESS, Quality.HIRES -> 999000
            Quality.HIGH -> 320000
            Quality.STANDARD -> 192000
            Quality.SMOOTH -> 128000
        }
        // Only one id is sent, so only the first element of data is read.
        val raw = get("https://music.163.com/api/song/enhance/player/url?ids=[${song.id}]&br=$br") ?: return@withContext null
        try {
            val data = (json.parseToJsonElement(raw).jsonObject["data"] as? JsonArray)?.firstOrNull()?.jsonObject
                ?: return@withContext null
            // A missing code counts as 0 and is therefore rejected like any non-200 code.
            val code = data["code"]?.jsonPrimitive?.intOrNull ?: 0
            if (code != 200) return@withContext null
            val url = data["url"]?.jsonPrimitive?.content
            if (url.isNullOrBlank()) return@withContext null
            StreamResult(
                url = url,
                bitrate = data["br"]?.jsonPrimitive?.intOrNull ?: 0,
                size = data["size"]?.jsonPrimitive?.longOrNull ?: 0,
                sourceId = id, sourceName = name
            )
        } catch (e: Exception) { null }
    }

    override suspend fun healthCheck(): Long = withContext(Dispatchers.IO) {
        val t = System.currentTimeMillis()
        val r = get("https://music.163.com/api/search/get?s=test&type=1&limit=1")
        // Returns elapsed milliseconds, or -1 when the request fails or the body is blank.
        if (r != null && r.isNotBlank()) System.currentTimeMillis() - t else -1
    }
}
