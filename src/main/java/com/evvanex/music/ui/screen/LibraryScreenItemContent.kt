/*
 * Renders the list entry at a given index of the items list as a song row, casting it to a song
 * and opening its library action on click.
 */
package com.evvanex.music.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvanex.music.data.model.Song
import com.evvanex.music.ui.MainViewModel
import com.evvanex.music.ui.component.SongRow

class LibraryScreenItemContent(
    private val items: List<Any>,
    private val vm: MainViewModel
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be in range, and the item there must be a Song, or the cast throws.
        val song = items[index] as Song
        // The click action is remembered per view model and song, so it is rebuilt only when
        // either one changes.
        SongRow(
            name = song.name,
            artist = song.displayArtist,
            coverUrl = song.coverUrl,
            onClick = remember(vm, song) { LibrarySongAction(vm, song) },
            modifier = Modifier.padding(horizontal = 8.dp)
        )
    }
}
