/*
 * Immutable search screen state: keyword, loading flag, result songs, and a nullable error
 * message.
 */
package com.evvanex.music.ui

import com.evvanex.music.data.model.Song

data class SearchUiState(
    val loading: Boolean = false,
    val results: List<Song> = emptyList(),
    val error: String? = null,
    val keyword: String = "",
)
