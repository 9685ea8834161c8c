/*
 * Launches the app the way the home screen would, then checks that the discover page loads and
 * that tapping each bottom tab swaps in that tab's screen.
 */
package com.evvanex.music

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The launcher intent from the manifest opens 发现, and each tab shows its screen. */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launcherOpensDiscoverAndTabsSwitchScreens() {
        launchApp().use {
            // Confirms that EvvanexApp.instance holds the application object the framework
            // created.
            assertEquals(ApplicationProvider.getApplicationContext<Context>(), EvvanexApp.instance)
            compose.runUntil("a greeting") {
                // Any of the four time-of-day greetings counts, so the test passes at whatever
                // hour it runs.
                listOf("早上好", "下午好", "晚上好", "夜深了").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
            }
            listOf("每日推荐", "私人电台", "热门歌单", "发现", "搜索", "我的", "设置").forEach { compose.onNodeWithText(it).assertExists() }

            compose.onNodeWithText("搜索").performClick()
            compose.onNodeWithText("搜索歌曲、歌手").assertExists()
            compose.onNodeWithText("我的").performClick()
            // Two matches are expected because 我的 now appears both as the tab label and as the
            // library page heading.
            compose.onAllNodesWithText("我的").assertCountEquals(2)
            compose.onNodeWithText("设置").performClick()
            compose.onNodeWithText("音源状态").assertExists()
        }
    }
}
