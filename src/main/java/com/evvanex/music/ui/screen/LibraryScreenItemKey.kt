package com.evvanex.music.ui.screen

// Maps a lazy list index to the key of the item at that index.
class LibraryScreenItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within items, or the list lookup throws.
        return key(items[index])
    }
}
