package com.evvanex.music.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Each item content returns the same instance on every read, created once when its holder object
 * initialises.
 */
internal object SettingsScreenSingletons {
  val settingsTitle: @Composable LazyItemScope.() -> Unit = SettingsTitleItem.content

  val sourcesChecking: @Composable LazyItemScope.() -> Unit = SourcesCheckingItem.content

  val clientTitle: @Composable LazyItemScope.() -> Unit = ClientTitleItem.content

  val qualityTitle: @Composable LazyItemScope.() -> Unit = QualityTitleItem.content

  val qualityGap: @Composable LazyItemScope.() -> Unit = QualityGapItem.content

  val aboutTitle: @Composable LazyItemScope.() -> Unit = AboutTitleItem.content

  val aboutCard: @Composable LazyItemScope.() -> Unit = AboutCardItem.content
}
