/*
 * Builds the library tab as a single lazy list: a page heading, then an empty-state message when
 * there is nothing to show, then a queue section and a recently-played section. The queue is read
 * from the view model on each recomposition, while the history arrives as collected state.
 * songSection adds nothing for an empty list, so each section appears only when it has songs. Its
 * row keys, content types and row content come from helper factories that receive the same list.
 */
package com.evvanex.music.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvanex.music.data.model.Song
import com.evvanex.music.ui.MainViewModel
import com.evvanex.music.ui.component.EmptyState
import com.evvanex.music.ui.component.SectionTitle
import com.evvanex.music.ui.theme.Dimens
import com.evvanex.music.ui.theme.Palette
import com.evvanex.music.ui.theme.TextSize

/** "我的"页：播放队列 + 最近播放 */
@Composable
fun LibraryScreen(vm: MainViewModel) {
    // Reading the player state makes every player change recompose, so the queue read below is fresh.
    val player by vm.player.collectAsState()
    val history by vm.history.collectAsState()
    // With no current song, the queue is treated as empty even if the view model still holds
    // entries.
    val queue = if (player.current != null) vm.currentQueue() else emptyList()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgBase)
            .statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 140.dp),
    ) {
        item {
            Text(
                text = "我的",
                color = Palette.textPrimary,
                fontSize = TextSize.titleLg,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(horizontal = Dimens.screenPadding)
                    .padding(top = 16.dp, bottom = 8.dp),
            )
        }
        if (queue.isEmpty() && history.isEmpty()) {
            item { EmptyState("还没有播放过歌曲", hint = "去发现或搜索页挑一首开始吧") }
        }
        songSection("播放队列", "共 ${queue.size} 首", "queue", queue, vm)
        songSection("最近播放", "最近 ${history.size} 首", "history", history, vm)
    }
}

private fun LazyListScope.songSection(title: String, subtitle: String, prefix: String, list: List<Song>, vm: MainViewModel) {
    if (list.isEmpty()) return
    // The header is keyed by the bare prefix, which keeps it apart from the song keys because
    // those always carry a dash.
    item(key = prefix) {
        Spacer(Modifier.height(16.dp))
        SectionTitle(title, subtitle, modifier = Modifier.padding(horizontal = Dimens.screenPadding))
        Spacer(Modifier.height(8.dp))
    }
    items(
        list.size,
        key = LibraryScreenItemKey({ "$prefix-${(it as Song).platform}-${it.id}" }, list),
        contentType = LibraryScreenItemContentType({ "song" }, list),
        itemContent = { LibraryScreenItemContent(list, vm)(this, it) },
    )
}
