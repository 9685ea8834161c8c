/*
 * Renders the music search page: a query field held in local Compose state above a results area
 * driven by the view model's search state. Submitting from the keyboard or the trailing label
 * clears focus and passes the current text to vm.search. The view model then publishes a state
 * whose loading, results and error fields pick the one branch to draw. Tapping a row or the
 * play-all control hands songs back to the view model. BasicTextFieldCompat is a private
 * single-line field that draws its placeholder only while empty.
 */
package com.evvanex.music.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.evvanex.music.ui.MainViewModel
import com.evvanex.music.ui.component.EmptyState
import com.evvanex.music.ui.component.SongRow
import com.evvanex.music.ui.component.formatDuration
import com.evvanex.music.ui.theme.Dimens
import com.evvanex.music.ui.theme.Palette
import com.evvanex.music.ui.theme.TextSize

@Composable
fun SearchScreen(vm: MainViewModel) {
    // Delegated read of the view model's state flow, so each new emission recomposes this screen
    // and re-evaluates the branch choice below.
    val uiState by vm.search.collectAsState()
    // The query text lives only here, apart from uiState. Editing or clearing it never changes the
    // shown results until a search is submitted. remember keeps it across recompositions but not
    // across a configuration change.
    var searchText by remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgBase)
            .statusBarsPadding()
    ) {
        // 搜索框
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.screenPadding, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(Dimens.radiusFull))
                    .background(Palette.bgRaised)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.Search, null, modifier = Modifier.size(20.dp), tint = Palette.textTertiary)
                Spacer(Modifier.width(8.dp))
                // The keyboard's search key and the 搜索 label both run the same two steps: clear
                // focus, then search with the text as typed. The text is not trimmed, and an empty
                // string is passed on unchanged.
                BasicTextFieldCompat(
                    value = searchText,
                    onValueChange = { searchText = it },
                    placeholder = "搜索歌曲、歌手",
                    modifier = Modifier.weight(1f),
                    imeAction = ImeAction.Search,
                    onSearch = {
                        focusManager.clearFocus()
                        vm.search(searchText)
                    }
                )
                // The clear icon appears only while there is text, and tapping it resets only the
                // local field. Any earlier results stay on screen.
                if (searchText.isNotEmpty()) {
                    Icon(
                        Icons.Default.Clear, contentDescription = "清空",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable { searchText = "" },
                        tint = Palette.textTertiary,
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            Text(
                "搜索",
                color = Palette.primary,
                fontSize = TextSize.body,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.clickable {
                    // Same order as the keyboard path: clearing focus first drops the cursor
                    // before the new search is requested.
                    focusManager.clearFocus()
                    vm.search(searchText)
                },
            )
        }

        when {
            // The when checks its cases in order. Loading hides any results still held, and
            // results take precedence over an error when both are present.
            uiState.loading -> {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(top = 60.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(32.dp), color = Palette.primary)
                }
            }
            uiState.results.isNotEmpty() -> {
                // 结果列表
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.screenPadding, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The count is the size of the current result list, so it always matches the
                    // rows below.
                    Text(
                        "找到 ${uiState.results.size} 首",
                        color = Palette.textTertiary,
                        fontSize = TextSize.caption,
                        modifier = Modifier.weight(1f),
                    )
                    // Plays the whole result list starting from index 0, the first song shown.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.clickable { vm.playAll(uiState.results, 0) },
                    ) {
                        Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(18.dp), tint = Palette.primary)
                        Text("播放全部", color = Palette.primary, fontSize = TextSize.caption)
                    }
                }
                LazyColumn(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)) {
                    // The key joins platform and id, so the same id from two platforms gives two
                    // distinct keys. A repeated platform-id pair would make LazyColumn reject the
                    // duplicate key.
                    items(uiState.results, key = { "${it.platform}-${it.id}" }) { song ->
                        SongRow(
                            name = song.name,
                            artist = buildString {
                                append(song.displayArtist)
                                // Duration is appended only when positive. For example, a song
                                // with durationMs 0 shows just its display artist, with no
                                // separator.
                                if (song.durationMs > 0) {
                                    append("  ·  ")
                                    append(formatDuration(song.durationMs))
                                }
                            },
                            coverUrl = song.coverUrl,
                            onClick = { vm.playSong(song) },
                        )
                    }
                    // Trailing 100dp spacer so the last song row can be scrolled clear of the
                    // bottom edge.
                    item { Spacer(Modifier.height(100.dp)) }
                }
            }
            // Reached only when the state is not loading and has no results, so an error is shown
            // just for an empty result set.
            uiState.error != null -> {
                EmptyState(uiState.error!!, hint = "换个关键词，或检查设置里的音源状态")
            }
            else -> {
                // Idle state: nothing loading, no results and no error, as before the first
                // search.
                EmptyState("搜索你喜欢的音乐", hint = "支持跨平台聚合搜索")
            }
        }
    }
}

/**
 * 带占位文本的单行输入框
 */
@Composable
private fun BasicTextFieldCompat(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Search,
    onSearch: () -> Unit = {},
) {
    // Only onSearch is wired in KeyboardActions, so the callback fires only when imeAction is
    // Search. Any other IME action passed in does nothing here.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = TextStyle(color = Palette.textPrimary, fontSize = TextSize.body),
        keyboardOptions = KeyboardOptions(imeAction = imeAction),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        singleLine = true,
        cursorBrush = SolidColor(Palette.primary),
        decorationBox = { inner ->
            if (value.isEmpty()) {
                // The placeholder is drawn only while value is empty and disappears on the first
                // typed character. The inner field is always drawn, so the cursor remains.
                Text(placeholder, color = Palette.textTertiary, fontSize = TextSize.body)
            }
            inner()
        },
    )
}
