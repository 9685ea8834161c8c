// Stands in for the outside services the app calls and that can't be reached here: the gd-studio
// music API mirrors (music-api.gdstudio.xyz / .top, music.gdstudio.xyz), the Netease web API
// (music.163.com) and its cover CDN (p1.music.126.net). One HTTPS server on 127.0.0.1:443 answers
// for all of them; the hosts are mapped to 127.0.0.1 by a JVM hosts file (see setup.sh).
// Songs come from catalogue.tsv; audio (WAV tones) and covers (solid PNGs) are generated here.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.PI
import kotlin.math.sin

object StubMusicServer {
    /** System property holding the running server, so every class loader in the JVM sees the same one. */
    private const val HANDLE = "stubs.server"
    private const val PASSWORD = "changeit"
    private const val SAMPLE_RATE = 8000
    private val TIERS = listOf(999, 320, 192, 128)

    /** One catalogue row. [kbps] is the best bitrate the song has; [apis] says who may link it. */
    private data class Song(
        val platform: String, val id: String, val name: String, val artist: String, val album: String,
        val durationSec: Int, val picId: String, val kbps: Int, val apis: Set<String>,
    )

    private fun loadCatalogue(): List<Song> {
        val file = File(System.getProperty("stubs.dir", "stubs"), "catalogue.tsv")
        return file.readLines(Charsets.UTF_8).drop(1).filter { it.isNotBlank() }.map { line ->
            val c = line.split('\t').map { it.trim() }
            Song(c[0], c[1], c[2], c[3], c[4], c[5].toInt(), c[6], c[7].toInt(),
                c[8].split(',').map { it.trim() }.filter { it != "none" && it.isNotEmpty() }.toSet())
        }
    }

    fun start() {
        synchronized(System.getProperties()) { startLocked() }
    }

    fun stop() {
        synchronized(System.getProperties()) {
            val server = System.getProperties().remove(HANDLE) as? HttpsServer ?: return
            server.stop(0)
            (server.executor as? ExecutorService)?.shutdownNow()
        }
    }

    private fun startLocked() {
        if (System.getProperties()[HANDLE] != null) return
        val songs = loadCatalogue()
        val ksPath = System.getProperty("stubs.keystore") ?: error("system property stubs.keystore is not set")
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(ksPath).use { ks.load(it, PASSWORD.toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, PASSWORD.toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)

        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-music").apply { isDaemon = true } }
        server.createContext("/") { ex ->
            try {
                handle(ex, songs)
            } catch (e: Throwable) {
                runCatching { respond(ex, 500, "text/plain", e.toString().toByteArray()) }
            } finally {
                ex.close()
            }
        }
        // Started from a daemon thread so the server's dispatcher thread is a daemon too (it
        // inherits that), and a forgotten stop() never keeps the JVM alive.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
        System.getProperties()[HANDLE] = server
    }

    private fun handle(ex: HttpExchange, songs: List<Song>) {
        val path = ex.requestURI.rawPath
        val q = query(ex.requestURI.rawQuery)
        val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1"
        when {
            path == "/api.php" && q["types"] == "search" -> {
                val found = search(songs, q["source"], q["name"], q["count"])
                json(ex, buildJsonArray {
                    found.forEach { s ->
                        add(buildJsonObject {
                            put("id", s.id); put("name", s.name); put("artist", s.artist); put("album", s.album)
                            put("duration", s.durationSec); put("pic_id", s.picId)
                        })
                    }
                })
            }
            path == "/api.php" && q["types"] == "url" -> {
                val br = q["br"]?.toIntOrNull() ?: 320
                val s = songs.find { it.platform == q["source"] && it.id == q["id"] && "gd" in it.apis && it.kbps >= br }
                json(ex, buildJsonObject {
                    put("url", if (s != null) audioUrl(host, s) else "")
                    put("br", if (s != null) br else 0)
                    put("size", if (s != null) size(br, s) else 0)
                })
            }
            path == "/api/search/get" -> {
                val found = search(songs, "netease", q["s"], q["limit"])
                json(ex, buildJsonObject {
                    put("result", buildJsonObject {
                        put("songs", buildJsonArray {
                            found.forEach { s ->
                                add(buildJsonObject {
                                    put("id", s.id.toLongOrNull()?.let { JsonPrimitive(it) } ?: JsonPrimitive(s.id))
                                    put("name", s.name)
                                    put("artists", JsonArray(s.artist.split('/').map { buildJsonObject { put("name", it) } }))
                                    put("album", buildJsonObject {
                                        put("name", s.album); put("picUrl", "https://p1.music.126.net/${s.picId}")
                                    })
                                    put("duration", s.durationSec * 1000L)
                                    // This is always 0 here, whereas the real Netease API sets
                                    // other fee values on paid songs.
                                    put("fee", 0)
                                })
                            }
                        })
                    })
                    put("code", 200)
                })
            }
            path == "/api/song/enhance/player/url" -> {
                val asked = (q["br"]?.toIntOrNull() ?: 999000) / 1000
                val ids = (q["ids"] ?: "").trim('[', ']').split(',').map { it.trim('"', ' ') }.filter { it.isNotEmpty() }
                json(ex, buildJsonObject {
                    put("data", buildJsonArray {
                        ids.forEach { id ->
                            val s = songs.find { it.platform == "netease" && it.id == id }
                            val tier = if (s != null && "netease" in s.apis) TIERS.firstOrNull { it <= asked && it <= s.kbps } else null
                            add(buildJsonObject {
                                put("id", id.toLongOrNull()?.let { JsonPrimitive(it) } ?: JsonPrimitive(id))
                                put("code", if (tier != null) 200 else 404)
                                put("url", if (tier != null) JsonPrimitive(audioUrl(host, s!!)) else JsonNull)
                                put("br", (tier ?: 0) * 1000)
                                put("size", if (tier != null) size(tier, s!!) else 0)
                            })
                        }
                    })
                    put("code", 200)
                })
            }
            path.startsWith("/audio/") && path.endsWith(".wav") -> {
                val parts = path.removePrefix("/audio/").removeSuffix(".wav").split('/')
                val s = songs.find { parts.size == 2 && it.platform == parts[0] && it.id == parts[1] }
                if (s == null) notFound(ex) else respond(ex, 200, "audio/wav", wav(s))
            }
            else -> {
                val s = songs.find { "/${it.picId}" == path }
                if (s == null) notFound(ex) else respond(ex, 200, "image/png", png(s.picId))
            }
        }
    }

    private fun search(songs: List<Song>, platform: String?, keyword: String?, count: String?): List<Song> {
        val kw = keyword?.trim().orEmpty()
        if (kw.isEmpty()) return emptyList()
        // Only a plain substring of the name, artist or album matches here. The real search
        // services also return looser matches, such as queries whose words appear in different
        // fields.
        return songs.filter { s ->
            s.platform == platform && listOf(s.name, s.artist, s.album).any { it.contains(kw, ignoreCase = true) }
        }.take(count?.toIntOrNull() ?: 30)
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val k = pair.substringBefore('=')
            val v = if ('=' in pair) pair.substringAfter('=') else ""
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun audioUrl(host: String, s: Song) = "https://$host/audio/${s.platform}/${s.id}.wav"

    /** Bytes of [kbps] audio lasting the song's duration. */
    private fun size(kbps: Int, s: Song): Long = kbps * 1000L * s.durationSec / 8

    /** 16-bit mono PCM WAV tone, exactly durationSec long, pitch derived from the song. */
    private fun wav(s: Song): ByteArray {
        val samples = SAMPLE_RATE * s.durationSec
        val freq = 220.0 + Math.floorMod("${s.platform}/${s.id}".hashCode(), 24) * 20
        val buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
        buf.put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) buf.putShort((8000 * sin(2 * PI * freq * i / SAMPLE_RATE)).toInt().toShort())
        return buf.array()
    }

    /** 64x64 PNG of one colour derived from the pic id. */
    private fun png(picId: String): ByteArray {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(picId.hashCode() and 0xFFFFFF)
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun json(ex: HttpExchange, body: JsonElement) =
        respond(ex, 200, "application/json; charset=utf-8", body.toString().toByteArray(Charsets.UTF_8))

    private fun notFound(ex: HttpExchange) = respond(ex, 404, "text/plain", "not found".toByteArray())

    private fun respond(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.responseHeaders.set("Connection", "close")
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
    }
}
