package com.evvanex.music.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evvanex.music.AppUiTest
import com.evvanex.music.awaitText
import com.evvanex.music.runUntil
import com.evvanex.music.searchFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Playing through view model → PlaybackController → SourceRouter → stub server → ExoPlayer. */
class PlaybackTest : AppUiTest() {
    private fun current() = vm.player.value.current?.name

    @Test
    fun tappedSearchResultPlaysWithItsSourceAndJoinsHistory() {
        compose.searchFor("晨光")
        // the cover from the stub's CDN replaces the placeholder letter
        compose.runUntil("cover loaded") { compose.onAllNodesWithText("晨").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("轻音乐团  ·  0:06").performClick()
        compose.runUntil("playing") { vm.player.value.isPlaying }
        compose.awaitText("轻音乐团 · 聚合源·", substring = true)
        assertTrue(vm.player.value.sourceLabel.endsWith(" · 320k"))
        val at = vm.player.value.positionMs
        compose.runUntil("position moving") { vm.player.value.positionMs >= at + 1000 }
        assertEquals(listOf("晨光"), vm.history.value.map { it.name })

        compose.onNodeWithContentDescription("暂停").performClick()
        compose.runUntil("paused") { !vm.player.value.isPlaying }
        compose.onNodeWithContentDescription("播放").performClick()
        compose.runUntil("resumed") { vm.player.value.isPlaying }
    }

    @Test
    fun playAllWalksTheQueueFallingBackWhereGdHasNoLink() {
        compose.searchFor("民谣")
        compose.onNodeWithText("播放全部").performClick()
        // 雨巷 has no gd link: the router falls back to the official source, which sends bits per second
        compose.runUntil("雨巷 via 网易云官方") { vm.player.value.sourceLabel == "网易云官方 · 320k" && vm.player.value.isPlaying }
        assertEquals("雨巷", current())
        compose.onNodeWithContentDescription("下一首").performClick()
        // 城南旧事 is capped at 192k: the gd ladder steps down to it
        compose.awaitText("陈默 · 聚合源·", substring = true)
        assertEquals("城南旧事", current())
        assertTrue(vm.player.value.sourceLabel.endsWith(" · 192k"))

        compose.mainClock.autoAdvance = false
        // the mini player opens the full player, whose 上一首 walks back
        compose.onNodeWithText("陈默 · 聚合源·", substring = true).performClick()
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithContentDescription("上一首").assertIsDisplayed()
        compose.onNodeWithContentDescription("上一首").performClick()
        compose.runUntil("back to 雨巷 playing") { current() == "雨巷" && vm.player.value.isPlaying }
        // 雨巷 lasts 4 s: when it ends the next song in the queue starts
        compose.runUntil("雨巷 ended") { current() == "城南旧事" }
        compose.runUntil("城南旧事 playing") { vm.player.value.isPlaying }
    }

    @Test
    fun songNoSourceCanPlayReportsAnError() {
        compose.searchFor("午夜")
        compose.onNodeWithText("午夜电子").performClick()
        compose.runUntil("error message") { vm.player.value.message == "《午夜电子》暂无可用音源" }
        assertEquals(false, vm.player.value.isPlaying)
    }
}
