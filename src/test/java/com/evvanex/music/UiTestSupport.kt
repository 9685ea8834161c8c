package com.evvanex.music

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText

/** Lets the app's own threads and clock run (network answers, playback) until [done] holds. */
fun ComposeTestRule.runUntil(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
        mainClock.advanceTimeBy(100)
    }
}

fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    runUntil("\"$text\"") { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.awaitDescription(desc: String) =
    runUntil("[$desc]") { onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
