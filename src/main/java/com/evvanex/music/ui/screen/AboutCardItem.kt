/*
 * Holds a lazy-list item lambda that draws a raised card of fixed label/value rows about the app.
 * The modifier order sets the layout: the horizontal padding comes before clip and background, so
 * the card is inset from the screen edges. The 14.dp padding comes after the background, so the
 * rows stay clear of the card's rounded edge.
 */
package com.evvanex.music.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.evvanex.music.ui.theme.Dimens
import com.evvanex.music.ui.theme.Palette

internal object AboutCardItem {
  val content: @Composable LazyItemScope.() -> Unit = {
      Column(
              modifier = Modifier
                      .fillMaxWidth()
                      .padding(horizontal = Dimens.screenPadding)
                      .clip(RoundedCornerShape(Dimens.radiusMd))
                      .background(Palette.bgRaised)
                      .padding(14.dp),
              verticalArrangement = Arrangement.Top,
      ) {
          // Every row is a string literal and none reads runtime state, so the card looks the same
          // on every composition.
          InfoRow(label = "应用", value = "潮汐音乐")
          InfoRow(label = "版本", value = "1.0.0 原生版")
          InfoRow(label = "架构", value = "Kotlin + Compose + Media3")
          InfoRow(label = "音源", value = "多源聚合 · 自动降级")
      }
    }
}
