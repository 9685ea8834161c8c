/*
 * Renders the full-screen player for whatever track the view model's player state holds,
 * recomposing each time that state emits. Every displayed value is read from one collected
 * snapshot: title, artist, source label, position, duration, quality, play/pause icon and message.
 * The handlers that act call back into the view model rather than keeping local state. The cover
 * sits on a disc that turns on an endless animation, and a slider maps the position to a 0..1
 * fraction. A transient message banner is overlaid at the top and cleared by a timer, while
 * QualityChip and FuncChip supply the small tappable pills.
 */
package com.evvanex.music.ui.screen

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evvanex.music.data.model.Quality
import com.evvanex.music.ui.MainViewModel
import com.evvanex.music.ui.component.CoverArt
import com.evvanex.music.ui.component.IconButtonRound
import com.evvanex.music.ui.component.formatDuration
import com.evvanex.music.ui.theme.Dimens
import com.evvanex.music.ui.theme.Palette
import com.evvanex.music.ui.theme.TextSize
import kotlinx.coroutines.delay

/**
 * Takes the view model as the one source of playback state and actions; onCollapse is invoked only
 * from the down-arrow button at the start of the top bar, so the caller decides how the screen is
 * dismissed.
 */
@Composable
fun PlayerScreen(vm: MainViewModel, onCollapse: () -> Unit) {
    // collectAsState turns the player flow into Compose state, so each emission recomposes the
    // screen and every read of ps within one pass sees the same snapshot.
    val ps by vm.player.collectAsState()
    // Null when nothing is loaded; the title then falls back to a placeholder, the artist to an
    // empty line and the cover to a note symbol.
    val cur = ps.current

    val infinite = rememberInfiniteTransition(label = "disc")
    // Goes linearly from 0 to 360 degrees in 24,000 ms and restarts; since 360 and 0 look
    // identical, the disc appears to turn once every 24 seconds at steady speed with no visible
    // jump.
    val rotation by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(animation = tween(24_000, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "discRotate",
    )

    // Fraction of the track already played, e.g. 30,000 ms of 120,000 ms gives 0.25; a zero
    // duration yields 0 instead of dividing by zero.
    val progress = if (ps.durationMs > 0) ps.positionMs.toFloat() / ps.durationMs else 0f

    // The outer Box lets the message banner declared after the column draw on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF131A28), Palette.bgDeep))),
    ) {
        // System-bar padding keeps the controls clear of the status and navigation bars before the
        // 24 dp side margin is added.
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp),
        ) {
            // 顶栏
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButtonRound(Icons.Default.KeyboardArrowDown, "收起", onClick = onCollapse, size = 40.dp)
                // Takes all spare width, pushing the quality chip and menu button to the far edge.
                Spacer(Modifier.weight(1f))
                QualityChip(ps.quality) {
                    // 循环切换音质：HIGH -> STANDARD -> SMOOTH -> HIGH
                    vm.setQuality(
                        when (ps.quality) {
                            Quality.HIGH -> Quality.STANDARD
                            Quality.STANDARD -> Quality.SMOOTH
                            // Any other quality value, handled by the else branch below, also
                            // restarts the cycle at HIGH.
                            Quality.SMOOTH -> Quality.HIGH
                            else -> Quality.HIGH
                        }
                    )
                }
                Spacer(Modifier.width(8.dp))
                IconButtonRound(Icons.Default.MoreVert, "更多", {}, size = 40.dp)
            }

            // The three weighted spacers (0.12, 0.10, 0.08) split the column's leftover height in
            // that ratio, so with 300 dp free they get 120, 100 and 80 dp and the layout stretches
            // evenly on taller screens.
            Spacer(Modifier.weight(0.12f))

            // 黑胶封面
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // A 280 dp halo behind the disc, fading from a translucent primary tint at the
                // centre to transparent at the edge.
                Box(
                    modifier = Modifier
                        .size(280.dp)
                        .clip(RoundedCornerShape(Dimens.radiusFull))
                        .background(
                            Brush.radialGradient(
                                colors = listOf(Palette.primary.copy(alpha = 0.18f), Color.Transparent),
                            ),
                        ),
                )
                // Rotation is applied before clipping, so the cover and centre dot inside this 220
                // dp disc turn together; the 200 dp cover leaves a 10 dp dark ring on each side.
                Box(
                    modifier = Modifier
                        .size(220.dp)
                        .rotate(rotation)
                        .clip(RoundedCornerShape(Dimens.radiusFull))
                        .background(Color(0xFF12161F)),
                    contentAlignment = Alignment.Center,
                ) {
                    CoverArt(coverUrl = cur?.coverUrl.orEmpty(), size = 200.dp, cornerRadius = Dimens.radiusFull, fallback = cur?.name ?: "♪")
                    // Declared after the cover, so this 28 dp dot is drawn on top of it at the
                    // centre.
                    Box(modifier = Modifier.size(28.dp).clip(RoundedCornerShape(Dimens.radiusFull)).background(Palette.bgDeep))
                }
            }

            Spacer(Modifier.weight(0.10f))

            // 歌曲信息
            Column(Modifier.fillMaxWidth()) {
                Text(
                    text = cur?.name ?: "未在播放",
                    color = Palette.textPrimary,
                    fontSize = TextSize.titleLg,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = cur?.displayArtist ?: "",
                    color = Palette.textSecondary,
                    fontSize = TextSize.subtitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The source row appears only for a non-blank label, so no empty gap is left under
                // the artist otherwise.
                if (ps.sourceLabel.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier.size(5.dp).clip(RoundedCornerShape(Dimens.radiusFull)).background(Palette.success),
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(text = ps.sourceLabel, color = Palette.textTertiary, fontSize = TextSize.micro)
                    }
                }
            }

            Spacer(Modifier.weight(0.08f))

            // 进度
            Column {
                // The value is clamped because a position reported past the duration would give a
                // fraction over 1. Dragging seeks on every change: 0.25 of a 200,000 ms track
                // calls seekTo(50,000), and with no known duration the drag is ignored.
                Slider(
                    value = progress.coerceIn(0f, 1f),
                    onValueChange = { if (ps.durationMs > 0) vm.seekTo((it * ps.durationMs).toLong()) },
                    colors = SliderDefaults.colors(thumbColor = Palette.primary, activeTrackColor = Palette.primary, inactiveTrackColor = Palette.bgFloat),
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // Elapsed time on the left and total length on the right, both taken from the
                    // same snapshot as the slider.
                    Text(text = formatDuration(ps.positionMs), color = Palette.textTertiary, fontSize = TextSize.micro)
                    Text(text = formatDuration(ps.durationMs), color = Palette.textTertiary, fontSize = TextSize.micro)
                }
            }

            Spacer(Modifier.height(12.dp))

            // 控制
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                IconButtonRound(Icons.Default.Shuffle, "随机", {}, tint = Palette.textTertiary, size = 44.dp)
                IconButtonRound(Icons.Default.SkipPrevious, "上一首", { vm.previous() }, size = 52.dp, tint = Palette.textPrimary)
                // 中央大播放按钮
                Box(
                    modifier = Modifier
                        .size(68.dp)
                        .clip(RoundedCornerShape(Dimens.radiusFull))
                        .background(Brush.linearGradient(Palette.brandGradient))
                        .clickable { vm.togglePlayPause() },
                    contentAlignment = Alignment.Center,
                ) {
                    // Icon and spoken description switch together on isPlaying, showing pause
                    // while playing and play otherwise; the surrounding Box, not the icon, takes
                    // the tap and calls togglePlayPause.
                    Icon(
                        imageVector = if (ps.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = if (ps.isPlaying) "暂停" else "播放",
                        tint = Color.White,
                        modifier = Modifier.size(36.dp),
                    )
                }
                IconButtonRound(Icons.Default.SkipNext, "下一首", { vm.next() }, size = 52.dp, tint = Palette.textPrimary)
                IconButtonRound(Icons.Default.Repeat, "循环", {}, tint = Palette.textTertiary, size = 44.dp)
            }

            Spacer(Modifier.height(20.dp))

            // 底部功能
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                FuncChip(Icons.Default.FavoriteBorder, "收藏") {}
                FuncChip(Icons.Default.FormatListBulleted, "列表") {}
                FuncChip(Icons.Default.GraphicEq, "音效") {}
                FuncChip(Icons.Default.Share, "分享") {}
            }

            Spacer(Modifier.height(16.dp))
        }

        // 提示消息
        ps.message?.let { msg ->
            LaunchedEffect(msg) {
                // Keyed by the message text, so a new message restarts the 2,500 ms countdown, and
                // if the message becomes null the banner leaves composition and the pending effect
                // is cancelled.
                delay(2500)
                // Asks the view model to drop the message once the delay ends; the banner goes
                // away when the collected state no longer carries one.
                vm.clearMessage()
            }
            // Aligned to the top centre of the outer Box, 60 dp down, so it floats over the top
            // bar and disc instead of shifting the column.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 60.dp)
                    .clip(RoundedCornerShape(Dimens.radiusFull))
                    .background(Palette.bgFloat)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                Text(text = msg, color = Palette.textSecondary, fontSize = TextSize.caption)
            }
        }
    }
}

/**
 * Pill showing the quality's label; clipping comes before clickable so the touch ripple follows
 * the rounded shape, and padding comes after so the padded area is part of the touch target.
 */
@Composable
private fun QualityChip(quality: Quality, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Dimens.radiusFull))
            .background(Palette.bgFloat)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = quality.label, color = Palette.primary, fontSize = TextSize.micro, fontWeight = FontWeight.Medium)
    }
}

/**
 * Icon above a label in one clickable column, so tapping either part fires onClick; the label also
 * serves as the icon's content description.
 */
@Composable
private fun FuncChip(icon: ImageVector, label: String, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.clickable(onClick = onClick)) {
        Icon(imageVector = icon, contentDescription = label, tint = Palette.textTertiary, modifier = Modifier.size(22.dp))
        Spacer(Modifier.height(4.dp))
        Text(text = label, color = Palette.textTertiary, fontSize = TextSize.micro)
    }
}
