/*
 * Bridges the playback controller and the music repository to the UI through four StateFlows:
 * search results, player state, source status and recent history. Controller callbacks and a
 * half-second polling loop both write the player flow by copying its latest value, so each update
 * keeps the fields the other one set. Init hooks up the callbacks first, then starts the ticker
 * and the source probe. UI actions either go straight to the controller or start coroutines in
 * viewModelScope.
 */
package com.evvanex.music.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evvanex.music.data.MusicRepository
import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.model.Song
import com.evvanex.music.player.PlaybackController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MainViewModel(app: Application) : AndroidViewModel(app) {

    private val controller = PlaybackController(app.applicationContext)

    private val _search = MutableStateFlow(SearchUiState())
    val search: StateFlow<SearchUiState> = _search.asStateFlow()
    private val _player = MutableStateFlow(PlayerUiState())
    val player: StateFlow<PlayerUiState> = _player.asStateFlow()
    private val _sources = MutableStateFlow<List<SourceStatus>>(emptyList())
    val sources: StateFlow<List<SourceStatus>> = _sources.asStateFlow()
    private val _history = MutableStateFlow<List<Song>>(emptyList())
    val history: StateFlow<List<Song>> = _history.asStateFlow()

    init {
        // 订阅播放器回调 同步到 UI 状态
        controller.onSongChanged = { song ->
            _player.value = _player.value.copy(
                current = song,
                sourceLabel = controller.currentSourceLabel,
                bitrate = controller.currentBitrate,
            )
            // 最近播放
            if (song != null) {
                // Moves the song to the front and drops any earlier entry with the same id, capped
                // at 50. For example, history [A, B, C] and playing B gives [B, A, C].
                _history.value = (listOf(song) + _history.value.filterNot { it.id == song.id }).take(50)
            }
        }
        // The label joins the source and bitrate, so source S at 320 kbps shows as "S · 320k".
        controller.onSourceResolved = { src, kbps ->
            _player.value = _player.value.copy(sourceLabel = "$src · ${kbps}k", bitrate = kbps)
        }
        controller.onError = { msg -> _player.value = _player.value.copy(message = msg) }

        // 每 500 毫秒轮询进度
        startPositionTicker()
        refreshSources()
    }

    private fun startPositionTicker() {
        // The loop ends only when viewModelScope is cancelled as the ViewModel is cleared. Each
        // tick overwrites isPlaying, position, duration and quality from the controller.
        viewModelScope.launch {
            while (true) {
                val p = controller.player
                // Negative position or duration values are clamped to 0, so the UI never sees a
                // value below zero.
                _player.value = _player.value.copy(
                    isPlaying = p.isPlaying,
                    positionMs = p.currentPosition.coerceAtLeast(0),
                    durationMs = p.duration.coerceAtLeast(0),
                    quality = controller.quality,
                )
                delay(500)
            }
        }
    }

    private var searchJob: Job? = null

    fun search(keyword: String) {
        // A newer search or a reset cancels the running one, so its late answer never lands.
        searchJob?.cancel()
        if (keyword.isBlank()) {
            _search.value = SearchUiState()
            return
        }
        searchJob = viewModelScope.launch {
            // The old results stay visible while loading, because copy changes only the loading,
            // error and keyword fields.
            _search.value = _search.value.copy(loading = true, error = null, keyword = keyword)
            try {
                val songs = MusicRepository.search(keyword, limit = 30)
                _search.value = _search.value.copy(
                    loading = false,
                    results = songs,
                    error = if (songs.isEmpty()) "没有找到相关歌曲，试试换个关键词" else null,
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a search cancelled by a newer one is not shown
                // to the user as a failure.
                throw e
            } catch (e: Exception) {
                _search.value = _search.value.copy(loading = false, error = "搜索失败：${e.message}")
            }
        }
    }

    fun playSong(song: Song) {
        // Runs in viewModelScope, so the call is tied to the ViewModel's lifetime.
        viewModelScope.launch { controller.playNow(song) }
    }

    fun playAll(songs: List<Song>, startIndex: Int = 0) {
        viewModelScope.launch { controller.setQueue(songs, startIndex) }
    }

    fun togglePlayPause() = controller.togglePlayPause()
    fun next() = controller.next()
    fun previous() = controller.previous()
    fun seekTo(ms: Long) = controller.seekTo(ms)
    fun setQuality(q: Quality) {
        controller.changeQuality(q)
        // Sets quality at once so the UI updates before the next ticker pass reads
        // controller.quality.
        _player.value = _player.value.copy(quality = q)
    }
    fun clearMessage() { _player.value = _player.value.copy(message = null) }

    fun refreshSources() {
        viewModelScope.launch {
            try {
                // If probing fails, the coroutine returns and the previous source list stays as it
                // was.
                MusicRepository.probeAll()
            } catch (_: Exception) { return@launch }
            try {
                _sources.value = MusicRepository.sources().map { s ->
                    val h = MusicRepository.router.healthOf(s.id)
                    SourceStatus(
                        id = s.id,
                        name = s.name,
                        latencyMs = h?.lastLatencyMs ?: -1,
                        successRate = h?.successRate ?: 0.5f,
                        available = h?.available ?: true,
                        enabled = s.enabled,
                    )
                }
            } catch (_: Exception) {}
        }
    }

    fun currentQueue(): List<Song> = controller.currentQueue()
    fun currentIndex(): Int = controller.currentPosition()

    override fun onCleared() {
        super.onCleared()
    }
}
