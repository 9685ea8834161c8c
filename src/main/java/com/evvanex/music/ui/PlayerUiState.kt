/*
 * An immutable snapshot of playback for the player screen. MainViewModel replaces it by copying,
 * and the defaults mean nothing is loaded or playing.
 */
package com.evvanex.music.ui

import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.model.Song

data class PlayerUiState(
    val current: Song? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val sourceLabel: String = "",
    val bitrate: Int = 0,
    val quality: Quality = Quality.HIGH,
    val message: String? = null,
)
