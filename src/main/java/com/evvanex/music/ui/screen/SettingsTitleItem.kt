/*
 * Provides the settings page heading as a single lazy-list item: a title with no subtitle, inset
 * by the screen padding, with 16 dp above and 12 dp below so it sits apart from the items around
 * it.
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

internal object SettingsTitleItem {
  /**
   * 设置页标题
   */
  val content: @Composable LazyItemScope.() -> Unit = {
      Spacer(Modifier.height(16.dp))
      SectionTitle(
          title = "设置",
          modifier = Modifier.padding(horizontal = Dimens.screenPadding),
      )
      Spacer(Modifier.height(12.dp))
    }
}
