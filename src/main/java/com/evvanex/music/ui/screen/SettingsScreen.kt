/*
 * Renders the settings page as one scrolling lazy list, driven by two flows from MainViewModel.
 * Source statuses and player state come in through collectAsState, so each new emission recomposes
 * the list. Taps go back out as vm.refreshSources() or vm.setQuality(q), and their results show up
 * only through those same flows. SourceRow draws one line per source status, and InfoRow draws a
 * label/value pair inside a card. The fixed headings, the checking placeholder and the about block
 * come as prebuilt item contents from SettingsScreenSingletons.
 */
package com.evvanex.music.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

import com.evvanex.music.data.model.Quality
import com.evvanex.music.ui.MainViewModel
import com.evvanex.music.ui.SourceStatus
import com.evvanex.music.ui.component.GlassCard
import com.evvanex.music.ui.component.SectionTitle
import com.evvanex.music.ui.theme.Dimens
import com.evvanex.music.ui.theme.Palette
import com.evvanex.music.ui.theme.TextSize

/** 设置页——音源状态 + 关于 + 声明 */
@Composable
fun SettingsScreen(vm: MainViewModel) {
    // The explicit SourceStatus type lets items(sources) below hand each element straight to
    // SourceRow.
    val sources: List<SourceStatus> by vm.sources.collectAsState()
    // Only player.quality is read here, to mark which quality chip is selected.
    val player by vm.player.collectAsState()

    // The 140 dp bottom content padding lets the list scroll 140 dp past its last item.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgBase)
            .statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 140.dp),
    ) {
        item(content = SettingsScreenSingletons.settingsTitle)

        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.screenPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title all remaining width, which pushes the refresh icon to
                // the row's end.
                SectionTitle(
                    title = "音源状态",
                    subtitle = "自动降级已开启",
                    modifier = Modifier.weight(1f),
                )
                // The refresh icon does not update the list itself; new statuses arrive later
                // through vm.sources.
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "刷新",
                    modifier = Modifier
                        .size(22.dp)
                        .clickable { vm.refreshSources() },
                    tint = Palette.primary,
                )
            }
            Spacer(Modifier.height(12.dp))
        }

        // While the list is empty, the sourcesChecking item is shown instead of rows, so the
        // section is never blank.
        if (sources.isEmpty()) {
            item(content = SettingsScreenSingletons.sourcesChecking)
        } else {
            // No key is given, so rows are identified by their position in the list.
            items(sources) { source ->
                SourceRow(source)
            }
        }

        item(content = SettingsScreenSingletons.clientTitle)
        item {
            GlassCard(modifier = Modifier.padding(horizontal = Dimens.screenPadding)) {
                InfoRow(label = "引擎", value = "Media3 / ExoPlayer 1.4")
                InfoRow(label = "封面", value = "Coil 3")
                InfoRow(label = "网络", value = "Ktor 3 + kotlinx.serialization")
                InfoRow(label = "音源", value = "直链 + 自建备链 + LX Music 规则 + 复制兜底")
            }
        }

        item {
            Spacer(Modifier.height(12.dp))
            // This card is a second refresh trigger that makes the same call as the header icon.
            GlassCard(
                modifier = Modifier
                    .padding(horizontal = Dimens.screenPadding)
                    .clickable { vm.refreshSources() },
            ) {
                Text(
                    "重新检测音源",
                    color = Palette.primary,
                    fontSize = TextSize.caption,
                )
            }
        }

        item(content = SettingsScreenSingletons.qualityTitle)
        item {
            Row(
                modifier = Modifier.padding(horizontal = Dimens.screenPadding),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips follow the enum's declaration order, and a chip is highlighted when its
                // entry equals player.quality.
                Quality.entries.forEach { q ->
                    val selected = q == player.quality
                    // Modifier order matters here: clip comes before background so the fill is
                    // rounded, and clickable comes before padding so the whole padded chip
                    // responds to taps.
                    Text(
                        q.label,
                        color = if (selected) Palette.textPrimary else Palette.textSecondary,
                        fontSize = TextSize.caption,
                        modifier = Modifier
                            .clip(RoundedCornerShape(Dimens.radiusFull))
                            .background(if (selected) Palette.primaryDeep else Palette.bgFloat)
                            .clickable { vm.setQuality(q) }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                    )
                }
            }
        }
        item(content = SettingsScreenSingletons.qualityGap)

        item {
            Spacer(Modifier.height(20.dp))
            SectionTitle(
                title = "声明",
                modifier = Modifier.padding(horizontal = Dimens.screenPadding),
            )
            Spacer(Modifier.height(12.dp))
        }
        item {
            GlassCard(modifier = Modifier.padding(horizontal = Dimens.screenPadding)) {
                Text(
                    "潮汐 Music 是个人自用音乐客户端。本应用仅连接自建后端，不存储或分发音乐版权文件。音源缺失时，兄弟后端会优先从 LX 规则自动匹配播放直链。",
                    color = Palette.textSecondary,
                    fontSize = TextSize.caption,
                )
            }
        }

        item(content = SettingsScreenSingletons.aboutTitle)
        item(content = SettingsScreenSingletons.aboutCard)
    }
}

@Composable
internal fun InfoRow(label: String, value: String) {
    // SpaceBetween pins the label to the left and the value to the right. Top alignment keeps both
    // first lines level when a long value wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = Palette.textTertiary, fontSize = TextSize.caption)
        Text(value, color = Palette.textSecondary, fontSize = TextSize.caption)
    }
}

/** 音源状态行：可用圆点 + 名称 + 延迟 + 成功率，停用时变暗 */
@Composable
private fun SourceRow(source: SourceStatus) {
    // Alpha is applied to the whole row, so a disabled source is dimmed to 40% but still shows its
    // dot, latency and rate.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (source.enabled) 1f else 0.4f)
            .padding(horizontal = Dimens.screenPadding, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot's colour depends only on available, not on enabled.
        Box(
            Modifier
                .size(8.dp)
                .clip(RoundedCornerShape(Dimens.radiusFull))
                .background(if (source.available) Palette.success else Palette.error),
        )
        Text(source.name, color = Palette.textPrimary, fontSize = TextSize.body, modifier = Modifier.weight(1f))
        // Availability is checked before latency, so an unavailable source shows "不通" whatever its
        // latency is. For an available source, latencyMs of 0 or less shows "未检测", and 120 shows
        // "120 ms".
        Text(
            when {
                !source.available -> "不通"
                source.latencyMs <= 0 -> "未检测"
                else -> "${source.latencyMs} ms"
            },
            color = if (source.available) Palette.textSecondary else Palette.error,
            fontSize = TextSize.caption,
        )
        // successRate is scaled by 100 and rounded, so 0.876 becomes 87.6 and is shown as "88%".
        Text("${(source.successRate * 100).roundToInt()}%", color = Palette.textTertiary, fontSize = TextSize.caption)
    }
}
