package com.evvanex.music

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Lets the app's own threads and clock run (network answers, playback) until [done] holds. */
fun ComposeTestRule.runUntil(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
        // the device clock (playback, timers) and the compose clock both move on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        mainClock.advanceTimeBy(100)
    }
}

fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    runUntil("\"$text\"") { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.awaitDescription(desc: String) =
    runUntil("[$desc]") { onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }

/** Opens the 搜索 tab, types [keyword] and presses the keyboard's search key. */
fun ComposeTestRule.searchFor(keyword: String) {
    onNodeWithText("搜索").performClick()
    onNode(hasSetTextAction()).performTextInput(keyword)
    onNode(hasSetTextAction()).performImeAction()
    awaitText("找到", substring = true)
}
