/*
 * Reusable Compose pieces the screens build on: text formatting, headings, containers, buttons,
 * cover images, and the rows and bar that show songs. Colours, radii and text sizes come from
 * Palette, Dimens and TextSize. The larger pieces compose the smaller ones: the song row and the
 * mini player draw their covers through CoverArt, and the mini player's controls are
 * IconButtonRound instances.
 */
package com.evvanex.music.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.evvanex.music.data.model.Song
import com.evvanex.music.ui.theme.Dimens
import com.evvanex.music.ui.theme.Palette
import com.evvanex.music.ui.theme.TextSize

/** 毫秒 → "分:秒"，如 245000 → "4:05" */
fun formatDuration(ms: Long): String {
    // Negative input clamps to 0 and the division truncates, so 245999 ms still shows 4:05 and -5
    // shows 0:00.
    val sec = ms.coerceAtLeast(0) / 1000
    // Minutes are not wrapped into hours, so 3725000 ms gives 62:05.
    return "%d:%02d".format(sec / 60, sec % 60)
}

/** 分组标题，可带一行副标题 */
@Composable
fun SectionTitle(title: String, subtitle: String? = null, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(title, color = Palette.textPrimary, fontSize = TextSize.title, fontWeight = FontWeight.SemiBold)
        if (subtitle != null) {
            Spacer(Modifier.height(2.dp))
            Text(subtitle, color = Palette.textTertiary, fontSize = TextSize.caption)
        }
    }
}

/** 圆角浮起卡片，内容纵向堆叠 */
@Composable
fun GlassCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Any caller modifier is applied first. fillMaxWidth precedes clip so the card spans its
    // parent, and padding follows background so the 14 dp inset lies inside the rounded surface.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.radiusMd))
            .background(Palette.bgRaised)
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        content = content,
    )
}

/** 空状态：标题 + 提示，居中 */
@Composable
fun EmptyState(title: String, hint: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.screenPadding, vertical = 80.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = Palette.textSecondary, fontSize = TextSize.subtitle, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(hint, color = Palette.textTertiary, fontSize = TextSize.caption, textAlign = TextAlign.Center)
    }
}

/** 圆形图标按钮 */
@Composable
fun IconButtonRound(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    size: Dp = 40.dp,
    tint: Color = Palette.textPrimary,
) {
    // clip comes before background and clickable, so the half-transparent fill and the click
    // feedback both stay within the rounded shape.
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(Dimens.radiusFull))
            .background(Palette.bgFloat.copy(alpha = 0.5f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon takes 55% of the button, for example 22 dp in the default 40 dp.
        Icon(icon, contentDescription = contentDescription, tint = tint, modifier = Modifier.size(size * 0.55f))
    }
}

/** 封面：Coil 3 加载；链接为空或加载失败时显示渐变底 + 首字 */
@Composable
fun CoverArt(coverUrl: String, size: Dp, cornerRadius: Dp = Dimens.radiusSm, fallback: String = "♪") {
    // Because remember is keyed on coverUrl, loaded resets to false whenever the URL changes, and
    // the fallback character shows again until the new image succeeds.
    var loaded by remember(coverUrl) { mutableStateOf(false) }
    // The gradient is always drawn underneath, and a loaded image hides it because it fills the
    // box with Crop.
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(cornerRadius))
            .background(Brush.linearGradient(Palette.coverPlaceholder)),
        contentAlignment = Alignment.Center,
    ) {
        if (!loaded) {
            // Only the first character of fallback is shown, sized at 40% of the box; a 48 dp
            // cover gives 19.2 sp.
            Text(fallback.take(1), color = Palette.textSecondary, fontSize = (size.value * 0.4f).sp, fontWeight = FontWeight.Bold)
        }
        // A blank URL never starts a load, so loaded stays false and the fallback remains visible.
        if (coverUrl.isNotBlank()) {
            AsyncImage(
                model = coverUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
                onSuccess = { loaded = true },
                onError = { loaded = false },
            )
        }
    }
}

/** 歌曲行：封面 + 歌名 + 歌手行，正在播放的行歌名高亮 */
@Composable
fun SongRow(
    name: String,
    artist: String,
    coverUrl: String,
    onClick: () -> Unit,
    playing: Boolean = false,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The song name doubles as the cover fallback, so a missing cover shows the name's first
        // character.
        CoverArt(coverUrl = coverUrl, size = 48.dp, fallback = name)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the remaining width, so long names ellipsize instead of
        // widening the row.
        Column(Modifier.weight(1f)) {
            Text(
                name,
                color = if (playing) Palette.primary else Palette.textPrimary,
                fontSize = TextSize.body,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(3.dp))
            Text(artist, color = Palette.textTertiary, fontSize = TextSize.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** 迷你播放器：无歌曲时不显示；点击整行打开全屏播放器 */
@Composable
fun MiniPlayer(
    song: Song?,
    isPlaying: Boolean,
    progress: Float,
    sourceLabel: String,
    onOpenPlayer: () -> Unit,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
) {
    // Returning before any layout means the mini player takes no space at all when there is no
    // song.
    if (song == null) return
    Column(Modifier.fillMaxWidth().background(Palette.bgRaised)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.miniPlayerHeight)
                .clickable(onClick = onOpenPlayer)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CoverArt(coverUrl = song.coverUrl, size = 44.dp, fallback = song.name)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(song.name, color = Palette.textPrimary, fontSize = TextSize.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A blank label shows the artist alone; otherwise the artist and the label are
                // joined with a middle dot.
                Text(
                    if (sourceLabel.isBlank()) song.displayArtist else "${song.displayArtist} · $sourceLabel",
                    color = Palette.textTertiary,
                    fontSize = TextSize.micro,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The icon and its content description both follow isPlaying, so the button shows the
            // action a tap will perform.
            IconButtonRound(
                if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                if (isPlaying) "暂停" else "播放",
                onPlayPause,
            )
            Spacer(Modifier.width(8.dp))
            IconButtonRound(Icons.Default.SkipNext, "下一首", onNext)
        }
        Box(Modifier.fillMaxWidth().height(2.dp).background(Palette.bgFloat)) {
            // The fill's width fraction is progress clamped to 0..1: 0.3 fills 30% of the 2 dp
            // track, and any value above 1 fills it fully.
            Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(2.dp).background(Palette.primary))
        }
    }
}
