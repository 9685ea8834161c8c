/*
 * Checks the 设置 screen against the shared stub server. count() tallies nodes whose text contains a
 * fragment, so three " ms" matches mean that three sources show a latency. The first test takes
 * the server down for a run of failing probes and then brings it back. The second test changes the
 * quality while a song plays.
 */
package com.evvanex.music.ui

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.evvanex.music.AppUiTest
import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.source.SourceHealth
import com.evvanex.music.runUntil
import com.evvanex.music.searchFor
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.StubMusicServer

/** 设置: the source list follows the probes, and a quality chip sets the quality songs resolve at. */
class SettingsScreenTest : AppUiTest() {
    private fun count(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    @Test
    fun sourceListFollowsProbesWithServerUpDownAndUpAgain() {
        compose.onNodeWithText("设置").performClick()
        compose.runUntil("three sources with latency") { count(" ms") == 3 }
        listOf("聚合源·高品", "聚合源·备用", "网易云官方").forEach { compose.onNodeWithText(it).assertExists() }

        // Stopping the server makes every probe fail. The finally block restarts it so that later
        // tests still find it running.
        StubMusicServer.stop()
        try {
            repeat(SourceHealth.MAX_FAILS_IN_ROW) { n ->
                compose.onNodeWithContentDescription("刷新").performClick()
                // Waiting until every rate is below 1 before the next click makes each refresh
                // count as a separate probe round.
                compose.runUntil("probe ${n + 1} failed") { vm.sources.value.all { it.successRate < 1f } && count("未检测") + count(" ms") + count("不通") == 3 }
            }
            compose.runUntil("all sources down") { count("不通") == 3 }
        } finally {
            StubMusicServer.start()
        }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("重新检测音源"))
        compose.onNodeWithText("重新检测音源").performClick()
        // Re-probing after the restart brings all three latencies back.
        compose.runUntil("sources back") { count(" ms") == 3 }
    }

    @Test
    fun qualityChipReResolvesThePlayingSongAtTheChosenQuality() {
        compose.searchFor("晨光")
        compose.onNodeWithText("轻音乐团  ·  0:06").performClick()
        compose.runUntil("晨光 at 320k") { vm.player.value.sourceLabel.endsWith(" · 320k") }

        compose.onNodeWithText("设置").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("标准"))
        compose.onNodeWithText("标准").performClick()
        // The 标准 chip sets Quality.STANDARD, and the same song resolves again at 192k and keeps
        // playing.
        compose.runUntil("晨光 again at 192k") { vm.player.value.sourceLabel.endsWith(" · 192k") && vm.player.value.isPlaying }
        assertEquals(Quality.STANDARD, vm.player.value.quality)
        assertEquals("晨光", vm.player.value.current?.name)
        // Fails the test if no node with the text 潮汐音乐 exists in the scrollable list.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("潮汐音乐"))
    }
}
