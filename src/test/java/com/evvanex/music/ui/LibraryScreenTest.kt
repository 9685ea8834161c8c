package com.evvanex.music.ui

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evvanex.music.AppUiTest
import com.evvanex.music.awaitText
import com.evvanex.music.runUntil
import com.evvanex.music.searchFor
import org.junit.Test

/** 我的 lists the play queue and the history, and a row there plays its song. */
class LibraryScreenTest : AppUiTest() {

    @Test
    fun rowInLibraryPlaysItsSong() {
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("还没有播放过歌曲").assertExists()
        compose.searchFor("热门歌曲")
        compose.onNodeWithText("林晓  ·  0:05").performClick()
        compose.onNodeWithText("周宁  ·  0:08").performClick()
        compose.runUntil("华语流行金曲 playing") { vm.player.value.current?.name == "华语流行金曲" }

        compose.onNodeWithText("我的").performClick()
        compose.awaitText("播放队列")
        compose.onNodeWithText("最近播放").assertExists()
        // 热门歌曲·夏日 stands in the queue and in the history
        compose.onAllNodesWithText("热门歌曲·夏日")[0].performClick()
        compose.runUntil("热门歌曲·夏日 playing") { vm.player.value.current?.name == "热门歌曲·夏日" && vm.player.value.isPlaying }
    }
}
