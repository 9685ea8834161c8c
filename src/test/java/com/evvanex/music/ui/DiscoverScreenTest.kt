/*
 * Drives the app through compose and checks the view model's state. A playlist card fills the
 * search results, two rows tapped on the search tab play in turn, and a history entry tapped on 发现
 * replays its song.
 */
package com.evvanex.music.ui

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

import com.evvanex.music.AppUiTest
import com.evvanex.music.awaitText
import com.evvanex.music.runUntil
import org.junit.Assert.assertEquals
import org.junit.Test

/** 发现: a playlist card runs its search; a played song shows under 最近播放 and replays from there. */
class DiscoverScreenTest : AppUiTest() {

    @Test
    fun playlistCardSearchesAndHistoryReplays() {
        compose.onNodeWithText("民谣").performClick()
        compose.runUntil("search results") { vm.search.value.results.isNotEmpty() }
        assertEquals(listOf("雨巷", "城南旧事", "山谷来信"), vm.search.value.results.map { it.name })

        compose.onNodeWithText("搜索").performClick()
        // Rows are found by their artist and duration text. The second tap wins, so 山谷来信 ends up
        // playing.
        compose.onNodeWithText("陈默  ·  0:07").performClick()
        compose.onNodeWithText("许安  ·  0:06").performClick()
        compose.runUntil("山谷来信 playing") { vm.player.value.current?.name == "山谷来信" && vm.player.value.isPlaying }

        compose.onNodeWithText("发现").performClick()
        compose.awaitText("最近播放")
        compose.onNodeWithText("城南旧事").performClick()
        compose.runUntil("城南旧事 replaying") { vm.player.value.current?.name == "城南旧事" && vm.player.value.isPlaying }
        // Replaying moves 城南旧事 to the front of the history without adding a second entry.
        assertEquals(listOf("城南旧事", "山谷来信"), vm.history.value.map { it.name })
    }
}
