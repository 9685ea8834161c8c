package com.evvanex.music.ui.screen

import com.evvanex.music.data.model.Song
import com.evvanex.music.ui.MainViewModel

// Click action of a library row: plays its song.
class LibrarySongAction(
    private val vm: MainViewModel,
    private val song: Song
) : () -> Unit {
    override fun invoke() {
        vm.playSong(song)
    }
}
