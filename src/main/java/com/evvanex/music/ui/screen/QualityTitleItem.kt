/*
 * Supplies a lazy-list item that draws the default-quality heading. It passes SectionTitle two
 * strings and insets them by the shared screen padding. A 12.dp spacer follows inside the same
 * item, so the gap scrolls together with the heading.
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

/**
 * 默认音质分组的标题
 */
internal object QualityTitleItem {
  val content: @Composable LazyItemScope.() -> Unit = {
      SectionTitle(
              "默认音质",
              "取不到会自动降档",
              modifier = Modifier.padding(horizontal = Dimens.screenPadding),
      )
      Spacer(modifier = Modifier.height(12.dp))
    }
}
