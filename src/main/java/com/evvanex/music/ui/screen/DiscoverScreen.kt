/*
 * Builds the discover tab as one vertical lazy list: a greeting chosen by the hour, two quick
 * cards, a horizontal row of playlist cards, then either the recent-play history or a hint text.
 * The screen keeps no state of its own. It reads the view model's history and player flows, and
 * sends every tap back through vm.search with a fixed query or through vm.playSong. Because both
 * flows are collected as Compose state, a new emission from either one recomposes the list.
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evvanex.music.ui.MainViewModel
import com.evvanex.music.ui.component.SongRow
import com.evvanex.music.ui.theme.Dimens
import com.evvanex.music.ui.theme.Palette
import com.evvanex.music.ui.theme.TextSize
import java.util.Calendar

@Composable
fun DiscoverScreen(vm: MainViewModel) {
    // Decides which branch renders at the bottom of the list: the recent-play section or the empty
    // hint.
    val history by vm.history.collectAsState()
    // Read only to highlight the row whose song is currently loaded.
    val player by vm.player.collectAsState()

    // The 140 dp bottom content padding leaves empty scroll space after the last item, so it can
    // be scrolled above the screen's lower edge.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgBase)
            .statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 140.dp)
    ) { 

        // 问候语
        item {
            // greeting() reads the device clock only when this item composes, so the text does not
            // change on its own when the hour rolls over while the screen stays visible.
            Text(
                text = greeting(),
                color = Palette.textPrimary,
                fontSize = TextSize.titleLg,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(horizontal = Dimens.screenPadding)
                    .padding(top = 16.dp, bottom = 8.dp)
            )
        }

        // 快捷入口
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.screenPadding),
                horizontalArrangement = Arrangement.spacedBy(Dimens.cardGap),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) on both cards splits the row width evenly after the cardGap spacing.
                // Tapping a card runs a fixed-keyword search rather than opening a list.
                QuickCard("每日推荐", "30 首精选", Palette.primary, Modifier.weight(1f)) {
                    vm.search("热门歌曲")
                }
                QuickCard("私人电台", "无限流", Palette.accent, Modifier.weight(1f)) {
                    vm.search("轻音乐")
                }
            }
        }

        // Vertical gaps stack up here: this 12 dp item, the 8 dp spacer in the next item and the
        // header's own 12 dp vertical padding.
        item {
            Spacer(Modifier.height(12.dp))
        }

        // 热门歌单
        item {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "热门歌单",
                color = Palette.textPrimary,
                fontSize = TextSize.title,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = Dimens.screenPadding, vertical = 12.dp)
            )
        }

        item {
            // Hard-coded entries of title, subtitle and tint, rebuilt each time this item
            // composes; the Triple is destructured below.
            val playlists = listOf(
                Triple("华语流行", "热歌榜", Palette.primary),
                Triple("轻音乐", "放松助眠", Palette.accent),
                Triple("民谣", "故事与酒", Palette.accentWarm),
                Triple("电子", "律动节拍", Palette.success),
            )
            // A horizontal lazy row nested inside a vertical lazy item, so the playlist cards
            // scroll sideways independently of the page.
            LazyRow(
                contentPadding = PaddingValues(horizontal = Dimens.screenPadding),
                horizontalArrangement = Arrangement.spacedBy(Dimens.cardGap)
            ) {
                items(playlists) { (title, subtitle, color) ->
                    PlaylistCard(title, subtitle, color) {
                        // The card title doubles as the search query, so renaming an entry also
                        // changes what it searches for.
                        vm.search(title)
                    }
                }
            }
        }

        item {
            Spacer(Modifier.height(8.dp))
        }

        // 最近播放
        if (history.isNotEmpty()) {
            // The header is emitted only when history has entries; otherwise the else branch shows
            // a single centred hint instead.
            item {
                Spacer(Modifier.height(20.dp))
                Text(
                    text = "最近播放",
                    color = Palette.textPrimary,
                    fontSize = TextSize.title,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = Dimens.screenPadding, vertical = 12.dp)
                )
            }
            // Shows at most the first eight history entries. The key joins platform, id and name,
            // so one id from two platforms stays distinct. The shown entries must not repeat that
            // combination, because lazy list keys have to be unique. A row is marked playing when
            // its id equals player.current's id, and no row is marked when current is null.
            items(history.take(8), key = { it.platform + "-" + it.id + "-" + it.name}) { song ->
                SongRow(
                    name = song.name,
                    artist = song.displayArtist,
                    coverUrl = song.coverUrl,
                    onClick = { vm.playSong(song) },
                    playing = player.current?.id == song.id,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            }
        } else {
            item {
                Spacer(Modifier.height(40.dp))
                Text(
                    text = "搜索你喜欢的歌曲，开始音乐之旅 ~",
                    color = Palette.textTertiary,
                    fontSize = TextSize.body,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.screenPadding),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * A half-width shortcut tile with a diagonal gradient from 22% to 8% of the given colour. clip
 * comes before background and clickable, so the gradient and the press ripple both follow the
 * rounded corners. padding comes after clickable, so the padded area is still tappable.
 */
@Composable
private fun QuickCard(
    title: String,
    subtitle: String,
    color: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Dimens.radiusLg))
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        color.copy(alpha = 0.22f),
                        color.copy(alpha = 0.08f)
                    )
                )
            )
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = Palette.textPrimary,
            fontSize = TextSize.subtitle,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = subtitle,
            color = Palette.textTertiary,
            fontSize = TextSize.micro
        )
    }
}

/**
 * A fixed 120 dp wide card: a square gradient tile (35% to 10% of the colour) with a centred play
 * icon, then title and subtitle. The whole column is the click target.
 */
@Composable
private fun PlaylistCard(
    title: String,
    subtitle: String,
    color: Color,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(120.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .size(120.dp)
                .clip(RoundedCornerShape(Dimens.radiusMd))
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            color.copy(alpha = 0.35f),
                            color.copy(alpha = 0.10f)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            // Decorative only, so it has no content description; the tap is handled by the
            // enclosing column.
            Icon(
                Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.White.copy(alpha = 0.9f)
            )
        }
        Spacer(Modifier.height(8.dp))
        // Long titles are cut to one line with an ellipsis so every card keeps the same height in
        // the row.
        Text(
            text = title,
            color = Palette.textPrimary,
            fontSize = TextSize.body,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Also limited to one line but with the default overflow, so extra text is clipped without
        // an ellipsis.
        Text(
            text = subtitle,
            color = Palette.textTertiary,
            fontSize = TextSize.micro,
            maxLines = 1,
        )
    }
}

/** 按设备时钟的时段问候 */
private fun greeting(): String = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
    in 5..11 -> "早上好"
    in 12..17 -> "下午好"
    in 18..22 -> "晚上好"
    else -> "夜深了"
}
