package com.evvanex.music

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The start command's host part, not a test: starts the stub music server, opens the activity the
 * manifest's launcher intent names, lets it run for -Dlaunch.seconds (default 3) and prints what
 * the screen shows. Run only on request: mvn test -Dtest=AppLauncher
 */
@RunWith(AndroidJUnit4::class)
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        launchApp().use {
            repeat(System.getProperty("launch.seconds", "3").toInt() * 10) {
                Thread.sleep(80)
                compose.step()
            }
            println(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
        }
    }
}
