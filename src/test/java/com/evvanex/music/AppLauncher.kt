package com.evvanex.music

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubMusicServer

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
        StubMusicServer.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<Activity>(intent).use {
            repeat(System.getProperty("launch.seconds", "3").toInt() * 10) {
                Thread.sleep(100)
                compose.mainClock.advanceTimeBy(100)
            }
            println(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
        }
    }
}
