package com.evvanex.music

import androidx.compose.ui.test.junit4.ComposeTestRule
import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evvanex.music.ui.MainViewModel
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import stubs.StubMusicServer
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Base of the screen tests: the stub server is up, MainActivity is open, [vm] is its view model. */
@RunWith(AndroidJUnit4::class)
abstract class AppUiTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = StubMusicServer.start()
    }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    protected val vm get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]
}

/** Starts the stub server and opens the activity the manifest's launcher intent names, as Android would. */
fun launchApp(): ActivityScenario<Activity> {
    StubMusicServer.start()
    val context = ApplicationProvider.getApplicationContext<Context>()
    return ActivityScenario.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
}

/** Lets the app's own threads and clock run (network answers, playback) until [done] holds. */
fun ComposeTestRule.runUntil(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        step()
    }
}

/** 20 ms of real time for the app's threads, then the device clock (playback, timers) and the compose clock move 100 ms. */
fun ComposeTestRule.step() {
    Thread.sleep(20)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    mainClock.advanceTimeBy(100)
}

fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    runUntil("\"$text\"") { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Opens the 搜索 tab, types [keyword] and presses the keyboard's search key. */
fun ComposeTestRule.searchFor(keyword: String) {
    onNodeWithText("搜索").performClick()
    onNode(hasSetTextAction()).performTextInput(keyword)
    onNode(hasSetTextAction()).performImeAction()
    awaitText("找到", substring = true)
}
