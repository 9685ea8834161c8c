package com.evvanex.music.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Each lambda-N returns the same instance on every read, created once when its holder object
 * initialises.
 */
internal object SettingsScreenSingletons {
  val `lambda-1`: @Composable LazyItemScope.() -> Unit = SettingsScreenLambda1.content

  val `lambda-2`: @Composable LazyItemScope.() -> Unit = SettingsScreenLambda2.content

  val `lambda-3`: @Composable LazyItemScope.() -> Unit = SettingsScreenLambda3.content

  val `lambda-4`: @Composable LazyItemScope.() -> Unit = SettingsScreenLambda4.content

  val `lambda-5`: @Composable LazyItemScope.() -> Unit = SettingsScreenLambda5.content

  val `lambda-6`: @Composable LazyItemScope.() -> Unit = SettingsScreenLambda6.content

  val `lambda-7`: @Composable LazyItemScope.() -> Unit = SettingsScreenLambda7.content
}
