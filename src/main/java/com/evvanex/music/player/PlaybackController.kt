/*
 * Keeps a song queue with a cursor into it, turns the selected song into a playable URL through
 * MusicRepository.resolve, and hands that URL to a single ExoPlayer. Every path that changes the
 * song, including the end-of-track listener, ends in load. load bumps a token before the
 * suspending resolve and discards the result if a newer load started in the meantime. Queue,
 * cursor and token are plain unlocked fields, and the loads launched here run on MainScope.
 */
package com.evvanex.music.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.evvanex.music.data.MusicRepository
import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.model.Song
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 播放控制：播放队列 + 多源解析直链 + ExoPlayer。
 * 切歌时先回调 onSongChanged，再经 MusicRepository 解析直链，解析到即播放并回调 onSourceResolved。
 */
class PlaybackController(context: Context) {

    val player: ExoPlayer = ExoPlayer.Builder(context).build()

    var quality: Quality = Quality.HIGH
        private set
    var currentSourceLabel: String = ""
        private set
    var currentBitrate: Int = 0
        private set

    var onSongChanged: (Song?) -> Unit = {}
    var onSourceResolved: (source: String, kbps: Int) -> Unit = { _, _ -> }
    var onError: (String) -> Unit = {}

    private val scope = MainScope()
    private val queue = mutableListOf<Song>()
    private var index = -1
    // 每次加载递增；解析回来时若已被更新的请求取代则丢弃
    private var loadToken = 0

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // 一首播完自动下一首，队尾则停止
                if (state == Player.STATE_ENDED) next()
            }

            override fun onPlayerError(error: PlaybackException) {
                onError("播放出错：${error.errorCodeName}")
            }
        })
    }

    /** 立即播放：插到当前曲目之后（已在队列中则直接跳过去） */
    suspend fun playNow(song: Song) {
        val at = queue.indexOfFirst { it.platform == song.platform && it.id == song.id }
        // If the song is already queued, the cursor moves to it and nothing is inserted. Otherwise
        // the song goes right after the current entry: with index 2 it is inserted at 3, and with
        // an empty queue (index -1) at 0.
        index = if (at >= 0) at else (index + 1).also { queue.add(it, song) }
        load(song)
    }

    /** 播放全部：整个列表替换队列，从 startIndex 开始 */
    suspend fun setQueue(songs: List<Song>, startIndex: Int) {
        if (songs.isEmpty()) return
        queue.clear()
        queue.addAll(songs)
        // An out-of-range start is clamped, so 9 on a 5-song list plays the last song.
        index = startIndex.coerceIn(songs.indices)
        load(queue[index])
    }

    fun togglePlayPause() {
        if (player.isPlaying) player.pause() else player.play()
    }

    fun next() {
        if (index < queue.lastIndex) jumpTo(index + 1)
    }

    fun previous() {
        if (index > 0) jumpTo(index - 1)
    }

    fun seekTo(ms: Long) = player.seekTo(ms)

    /** 切换音质：正在播放的歌按新音质重新解析，并从原位置续播 */
    fun changeQuality(q: Quality) {
        quality = q
        val song = queue.getOrNull(index) ?: return
        // With no media item loaded, nothing is reloaded, but the new quality still applies to the
        // next load.
        if (player.currentMediaItem == null) return
        val pos = player.currentPosition
        scope.launch { load(song, pos) }
    }

    fun currentQueue(): List<Song> = queue.toList()

    fun currentPosition(): Int = index

    private fun jumpTo(i: Int) {
        index = i
        val song = queue[i]
        scope.launch { load(song) }
    }

    private suspend fun load(song: Song, startMs: Long = 0L) {
        val token = ++loadToken
        currentSourceLabel = ""
        currentBitrate = 0
        onSongChanged(song)
        val result = MusicRepository.resolve(song, quality)
        // A later load raised loadToken while resolve was suspended, so this stale result must not
        // replace the newer song.
        if (token != loadToken) return
        if (result == null) {
            player.stop()
            onError("《${song.name}》暂无可用音源")
            return
        }
        // gd 接口给 kbps（320），网易云官方给 bps（320000）
        val kbps = if (result.bitrate >= 1000) result.bitrate / 1000 else result.bitrate
        currentSourceLabel = result.sourceName
        currentBitrate = kbps
        player.setMediaItem(MediaItem.fromUri(result.url), startMs)
        player.prepare()
        player.play()
        onSourceResolved(result.sourceName, kbps)
    }
}
