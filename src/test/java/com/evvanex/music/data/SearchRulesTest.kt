package com.evvanex.music.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import stubs.StubMusicServer

/** Search through MusicRepository as the app joins it: every source asked, merged, deduplicated, trimmed. */
class SearchRulesTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = StubMusicServer.start()
    }

    @Test
    fun mergesPlatformsAndDropsSameNameAndArtist() = runBlocking {
        val songs = MusicRepository.search("热门歌曲")
        // 热门歌曲·夏日 / 林晓 stands on three platforms and three sources: it is kept once
        assertEquals(listOf("热门歌曲·夏日", "华语流行金曲"), songs.map { it.name })
        val folk = MusicRepository.search("民谣")
        assertEquals(setOf("netease", "tencent", "kugou"), folk.map { it.platform }.toSet())
        assertTrue(folk.all { it.coverUrl.startsWith("https://p1.music.126.net/") && it.durationMs > 0 })
    }

    @Test
    fun limitCapsTheMergedList() = runBlocking {
        assertEquals(3, MusicRepository.search("华语流行").size)
        assertEquals(2, MusicRepository.search("华语流行", limit = 2).size)
    }

    @Test
    fun blankKeywordReturnsNothingWithoutAskingAnySource() = runBlocking {
        MusicRepository.search("晨光")
        val before = MusicRepository.sources().map { MusicRepository.router.healthOf(it.id)!!.successRate }
        assertEquals(emptyList<Any>(), MusicRepository.search("   "))
        // an asked source would have recorded an empty answer as a failure
        assertEquals(before, MusicRepository.sources().map { MusicRepository.router.healthOf(it.id)!!.successRate })
    }
}
