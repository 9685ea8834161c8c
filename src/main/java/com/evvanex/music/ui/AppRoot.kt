/*
 * Builds the app's root layout. A content area switches screens by the selected tab, a mini player
 * and tab bar are pinned to the bottom, and a full-screen player slides over everything. The tab
 * choice and the player's visibility live in local Compose state. Playback state is collected from
 * the view model's player flow and feeds the mini player and the content's bottom padding.
 */
package com.evvanex.music.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvanex.music.ui.component.MiniPlayer
import com.evvanex.music.ui.nav.Tab
import com.evvanex.music.ui.screen.DiscoverScreen
import com.evvanex.music.ui.screen.LibraryScreen
import com.evvanex.music.ui.screen.PlayerScreen
import com.evvanex.music.ui.screen.SearchScreen
import com.evvanex.music.ui.screen.SettingsScreen
import com.evvanex.music.ui.theme.Dimens
import com.evvanex.music.ui.theme.Palette
import com.evvanex.music.ui.theme.TextSize

/**
 * 应用根布局：底部 Tab + 迷你播放器 + 嵌入式全屏播放器（Z 阶压在 Tab 之上）
 */
@Composable
fun AppRoot(vm: MainViewModel) {
    // Both values are held with remember only, so each time this composable enters the composition
    // the tab starts at DISCOVER and the player starts hidden.
    var tab by remember { mutableStateOf(Tab.DISCOVER) }
    var showPlayer by remember { mutableStateOf(false) }
    // Recomposes whenever the player flow emits, and always reads its latest playback snapshot.
    val state by vm.player.collectAsState()

    // Children of this Box are drawn in order, so the tab content is lowest, the bottom column
    // sits above it and the full player is drawn last, on top of both.
    Box(modifier = Modifier.fillMaxSize().background(Palette.bgDeep)) {
        // 主区域
        Box(modifier = Modifier.fillMaxSize().padding(bottom = if (state.current != null) Dimens.navBarHeight + 2.dp else Dimens.navBarHeight)) {
            // Only the selected tab's screen is composed, so switching tabs drops the previous
            // screen and any state it remembered.
            when (tab) {
                Tab.DISCOVER -> DiscoverScreen(vm)
                Tab.SEARCH -> SearchScreen(vm)
                Tab.LIBRARY -> LibraryScreen(vm)
                Tab.SETTINGS -> SettingsScreen(vm)
            }
        }

        // 底部迷你播放器 + Tab 栏
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
        ) {
            // Progress is position divided by duration, so 30000 ms of 120000 ms gives 0.25. A
            // zero or negative duration gives 0 instead of dividing by it.
            MiniPlayer(
                song = state.current,
                isPlaying = state.isPlaying,
                progress = if (state.durationMs > 0) state.positionMs.toFloat() / state.durationMs else 0f,
                sourceLabel = state.sourceLabel,
                onOpenPlayer = { showPlayer = true },
                onPlayPause = { vm.togglePlayPause() },
                onNext = { vm.next() },
            )
            BottomBar(current = tab, onTabSelected = { tab = it })
        }

        // 全屏播放器（底部抽屉）
        AnimatedVisibility(
            visible = showPlayer,
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it }),
        ) {
            // Offsets of the full height make the player slide in from the bottom edge and out
            // past it.
            PlayerScreen(vm = vm, onCollapse = { showPlayer = false })
        }
    }
}

@Composable
private fun BottomBar(current: Tab, onTabSelected: (Tab) -> Unit) {
    // The bar has a fixed height, and the navigation-bar inset is applied inside it after the
    // background. The bar color therefore fills under the inset, and the items get what height
    // remains.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.navBarHeight)
            .background(Palette.bgRaised)
            .navigationBarsPadding()
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceAround,
    ) {
        Tab.entries.forEach { tab ->
            val selected = tab == current
            // Each item takes an equal share of the width. Clickable comes before the vertical
            // padding, so the padding counts as part of the touch target.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onTabSelected(tab) }
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // Selection switches the icon variant and its tint, and the label also serves as
                // the icon's accessibility description.
                Icon(
                    imageVector = if (selected) tab.iconSelected else tab.icon,
                    contentDescription = tab.label,
                    modifier = Modifier.size(22.dp),
                    tint = if (selected) Palette.primary else Palette.textTertiary,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = tab.label,
                    color = if (selected) Palette.primary else Palette.textTertiary,
                    fontSize = TextSize.micro,
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                )
            }
        }
    }
}
