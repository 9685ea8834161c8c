/*
 * Supplies a lazy-list item holding only a 24.dp spacer, which adds fixed vertical space between
 * neighbouring list items.
 */
package com.evvanex.music.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object QualityGapItem {
  val content: @Composable LazyItemScope.() -> Unit = {
      Spacer(modifier = Modifier.height(24.dp))
    }
}
