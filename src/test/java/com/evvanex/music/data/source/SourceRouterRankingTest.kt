/*
 * Exercises SourceRouter ranking with Fake sources. Each streamUrl call appends the source's id to
 * the shared asked list, and order() clears that list, resolves one song with raceCount 0 and
 * returns what was appended, so an assertion on it reads which sources were tried and in what
 * order. Health changes come from resolve outcomes or from probeAll, which feeds in healthCheck
 * results (a latency, or -1 for a Fake set not to work). The timing tests run under runTest, whose
 * virtual clock lets hangMs delays pass without real waiting.
 */
package com.evvanex.music.data.source

import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.model.Song
import com.evvanex.music.data.model.StreamResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * SourceRouter ranks sources by their SourceHealth: failing ones drop, faster ones rise, pinned stays first.
 * The race takes the first link, and a cancelled lookup is no failure.
 */
class SourceRouterRankingTest {
    private val asked = mutableListOf<String>()
    private val song = Song("1", "歌")

    /**
     * works drives both streamUrl and healthCheck. hangMs delays a lookup before it records
     * anything, so a lookup cancelled during that delay never shows up in asked.
     */
    private inner class Fake(override val id: String, override val priority: Int, var works: Boolean = true, val latencyMs: Long = 10, val hangMs: Long = 0) : MusicSource {
        override val name = id
        override var enabled = true
        override suspend fun search(keyword: String, limit: Int): List<Song> {
            delay(hangMs)
            return emptyList()
        }
        override suspend fun streamUrl(song: Song, quality: Quality): StreamResult? {
            delay(hangMs)
            // Guarded so that lookups running at the same time cannot interleave their appends.
            synchronized(asked) { asked += id }
            return if (works) StreamResult("http://x/$id", sourceName = id) else null
        }
        override suspend fun healthCheck(): Long = if (works) latencyMs else -1
    }

    /** raceCount 0 asks the sources one by one in rank order; returns that order. */
    private fun order(router: SourceRouter): List<String> = runBlocking {
        asked.clear()
        router.resolve(song, raceCount = 0)
        asked.toList()
    }

    @Test
    fun failingSourceDropsBelowOneThatSucceeds() {
        val a = Fake("a", priority = 1, works = false)
        val b = Fake("b", priority = 2)
        val router = SourceRouter(listOf(a, b))
        assertEquals(listOf("a", "b"), order(router))
        // The first call recorded a's failure, so b now ranks first and succeeds, and a is not
        // asked at all.
        assertEquals(listOf("b"), order(router))
    }

    @Test
    fun failuresInARowMakeASourceUnavailableUntilItSucceeds() = runBlocking {
        val x = Fake("x", priority = 1)
        val y = Fake("y", priority = 2, works = false)
        val router = SourceRouter(listOf(x, y))
        repeat(6) { router.probeAll() }
        y.works = true
        repeat(4) { router.probeAll() }
        x.works = false
        // x now has MAX_FAILS_IN_ROW failures in a row against the ten successes from the probes
        // above (6 + 4).
        repeat(SourceHealth.MAX_FAILS_IN_ROW) { router.probeAll() }
        x.works = true
        // x still has the higher success rate, but it is unavailable, so y is asked first
        assertEquals(listOf("y"), order(router))
        // One successful probe is enough to make x available again and put it back on top.
        router.probeAll()
        assertEquals(listOf("x"), order(router))
    }

    @Test
    fun fasterSourceRanksAboveSlowerAtEqualRate() = runBlocking {
        val slow = Fake("slow", priority = 1, latencyMs = 120)
        val fast = Fake("fast", priority = 2, latencyMs = 20)
        val router = SourceRouter(listOf(slow, fast))
        router.probeAll()
        // slow comes first by priority, as in the other tests, but after one probe in which both
        // succeed the lower latency wins.
        assertEquals(listOf("fast"), order(router))
    }

    @Test
    fun pinnedSourceStaysFirstAndDisabledIsNeverAsked() {
        val good = Fake("good", priority = 1)
        val bad = Fake("bad", priority = 2, works = false)
        // Priority 0 is the lowest number here, and low numbers rank first in these tests, so only
        // being disabled keeps it from the front.
        val off = Fake("off", priority = 0).apply { enabled = false }
        val router = SourceRouter(listOf(good, bad, off))
        router.pinnedSourceId = "bad"
        // bad fails every time but stays first in all four rounds, and good then supplies the
        // link.
        repeat(4) { assertEquals(listOf("bad", "good"), order(router)) }
        router.pinnedSourceId = "off"
        assertEquals(listOf("good"), order(router))
    }

    @Test
    fun raceTakesTheFirstLinkWithoutWaitingForAHangingSource() = runTest {
        val router = SourceRouter(listOf(Fake("hung", priority = 1, hangMs = 60_000), Fake("quick", priority = 2)))
        assertEquals("quick", router.resolve(song)!!.sourceName)
        // No virtual time has passed, so resolve returned on quick's link without waiting out
        // hung's 60 s delay.
        assertEquals(0L, currentTime)
        // the hung racer was only cancelled, not failed
        assertEquals(0.5f, router.healthOf("hung")!!.successRate)
    }

    @Test
    fun cancelledSearchRecordsNoFailure() = runTest {
        val router = SourceRouter(listOf(Fake("a", priority = 1, hangMs = 1_000), Fake("b", priority = 2, hangMs = 1_000)))
        val job = launch { router.search("歌") }
        // Both searches are still inside their 1,000 ms delay when the job is cancelled.
        advanceTimeBy(500)
        job.cancel()
        job.join()
        assertEquals(listOf(0.5f, 0.5f), listOf("a", "b").map { router.healthOf(it)!!.successRate })
    }
}
