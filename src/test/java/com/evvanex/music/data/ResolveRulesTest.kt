/*
 * Runs stream resolution against the stub music server. It checks which source answers and at what
 * bitrate, and what happens when a mirror fails or no source can serve the song.
 */
package com.evvanex.music.data

import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.model.Song
import com.evvanex.music.data.source.GdStudioSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import stubs.StubMusicServer

/** Resolving a stream through MusicRepository / SourceRouter and the two source classes. */
class ResolveRulesTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = StubMusicServer.start()
    }

    @Test
    fun gdLadderStepsDownToWhatTheSongHas() = runBlocking {
        val capped = Song("2002", "城南旧事", platform = "tencent")
        val r = MusicRepository.resolve(capped, Quality.HIGH)!!
        // Although HIGH is requested, this song yields 192 while song 2001 below yields 320, so
        // the lower value comes from the song rather than from the source.
        assertEquals(192, r.bitrate)
        assertTrue(r.sourceName.startsWith("聚合源"))
        assertEquals(320, MusicRepository.resolve(Song("2001", "热门歌曲·夏日", platform = "tencent"), Quality.HIGH)!!.bitrate)
    }

    @Test
    fun songOnlyNeteaseCanLinkFallsBackToTheOfficialSource() = runBlocking {
        val r = MusicRepository.resolve(Song("1003", "雨巷", platform = "netease"), Quality.LOSSLESS)!!
        assertEquals("网易云官方", r.sourceName)
        // The official source reports bits per second, so PlaybackController's conversion turns
        // this 320000 into 320 kbps.
        assertEquals(320000, r.bitrate)
        assertTrue(r.url.endsWith("/audio/netease/1003.wav"))
    }

    @Test
    fun songNoSourceCanPlayGivesNull() = runBlocking {
        assertNull(MusicRepository.resolve(Song("1004", "午夜电子", platform = "netease")))
    }

    @Test
    fun gdSourceRotatesToTheNextMirrorWhenOneFails() = runBlocking {
        // The first base is an unreachable local port, so getting a result shows the source moved
        // on to the second mirror.
        val src = GdStudioSource("t", "t", 1, bases = listOf("https://localhost:1", "https://music.gdstudio.xyz"))
        val r = src.streamUrl(Song("3001", "热门歌曲·夏日", platform = "kugou"), Quality.HIGH)!!
        assertEquals(128, r.bitrate)
        assertTrue(r.url.startsWith("https://music.gdstudio.xyz/"))
    }
}
