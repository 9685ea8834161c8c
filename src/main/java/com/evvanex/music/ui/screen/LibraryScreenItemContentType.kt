package com.evvanex.music.ui.screen

// Maps a lazy list index to the content type of the item at that index.
class LibraryScreenItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index must lie within items, or the list lookup throws.
        return contentType(items[index])
    }
}
