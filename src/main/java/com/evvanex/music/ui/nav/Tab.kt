/*
 * Enumerates the four bottom navigation tabs. Each tab pairs a display label with an outlined icon
 * and a filled icon, with the filled one stored as iconSelected. The filled icons are imported
 * under aliases so both icon sets with the same names can be used in one file.
 */
package com.evvanex.music.ui.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore as FilledExplore
import androidx.compose.material.icons.filled.LibraryMusic as FilledLibraryMusic
import androidx.compose.material.icons.filled.Search as FilledSearch
import androidx.compose.material.icons.filled.Settings as FilledSettings
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/** 底部 Tab 路由定义 */
enum class Tab(
    val label: String,
    val icon: ImageVector,
    val iconSelected: ImageVector,
) {
    /**
     * Declaration order sets each ordinal, so entries lists DISCOVER first and SETTINGS last.
     */
    DISCOVER("发现", Icons.Outlined.Explore, Icons.Filled.FilledExplore),
    SEARCH("搜索", Icons.Outlined.Search, Icons.Filled.FilledSearch),
    LIBRARY("我的", Icons.Outlined.LibraryMusic, Icons.Filled.FilledLibraryMusic),
    SETTINGS("设置", Icons.Outlined.Settings, Icons.Filled.FilledSettings),
}
