/*
 * Supplies a single lazy-list row that pairs a small indeterminate spinner in the primary colour
 * with a caption-sized checking message, inset by the screen padding.
 */
package com.evvanex.music.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvanex.music.ui.theme.Dimens
import com.evvanex.music.ui.theme.Palette
import com.evvanex.music.ui.theme.TextSize

internal object SourcesCheckingItem {
  /**
   * 音源列表为空时的检测中提示行
   */
  val content: @Composable LazyItemScope.() -> Unit = {
      Row(
          modifier = Modifier
              .fillMaxWidth()
              .padding(horizontal = Dimens.screenPadding, vertical = 12.dp),
          horizontalArrangement = Arrangement.spacedBy(10.dp),
          verticalAlignment = Alignment.CenterVertically,
      ) {
          // No progress value is passed, so the indicator spins indefinitely; 18 dp with a 2 dp
          // stroke keeps it small beside the caption text.
          CircularProgressIndicator(
              modifier = Modifier.size(18.dp),
              strokeWidth = 2.dp,
              color = Palette.primary,
          )
          // The 10 dp gap between the spinner and the text comes from the row's spacedBy
          // arrangement rather than from a Spacer.
          Text(
              "正在检测音源…",
              color = Palette.textTertiary,
              fontSize = TextSize.caption,
          )
      }
    }
}
