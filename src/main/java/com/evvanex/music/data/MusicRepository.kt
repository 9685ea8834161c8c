/*
 * A single facade over a SourceRouter built from the default sources, to which search, stream
 * resolution and probing all delegate.
 */
package com.evvanex.music.data

import com.evvanex.music.data.model.Quality
import com.evvanex.music.data.model.Song
import com.evvanex.music.data.model.StreamResult
import com.evvanex.music.data.source.MusicSource
import com.evvanex.music.data.source.SourceFactory
import com.evvanex.music.data.source.SourceRouter

/**
 * 统一入口 (Repository)
 */
object MusicRepository {

    /**
     * Built on first access, so sources are created only when first needed.
     */
    val router: SourceRouter by lazy {
        SourceRouter(SourceFactory.buildDefaultSources())
    }

    suspend fun search(keyword: String, limit: Int = 20): List<Song> {
        // A blank or whitespace-only keyword returns an empty list without querying any source.
        if (keyword.isBlank()) return emptyList()
        return router.search(keyword, limit)
    }

    suspend fun resolve(song: Song, quality: Quality = Quality.HIGH): StreamResult? =
        router.resolve(song, quality)

    suspend fun probeAll(): Map<String, Long> = router.probeAll()

    fun sources(): List<MusicSource> = router.allSources()
}
