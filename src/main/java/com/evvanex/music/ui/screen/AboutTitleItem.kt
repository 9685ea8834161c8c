/*
 * Supplies a lazy-list item that draws the about section heading. The heading is inset by the
 * shared screen padding and followed by a 12.dp spacer that separates it from the next item.
 */
package com.evvanex.music.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvanex.music.ui.component.SectionTitle
import com.evvanex.music.ui.theme.Dimens

internal object AboutTitleItem {
  val content: @Composable LazyItemScope.() -> Unit = {
      SectionTitle("关于", modifier = Modifier.padding(horizontal = Dimens.screenPadding))
      Spacer(modifier = Modifier.height(12.dp))
    }
}
