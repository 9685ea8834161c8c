/*
 * Holds a stream URL plus optional bitrate, size, source and trial flag, each defaulting to empty,
 * zero or false.
 */
package com.evvanex.music.data.model

data class StreamResult(
    val url: String,
    val bitrate: Int = 0,
    val size: Long = 0,
    val sourceId: String = "",
    val sourceName: String = "",
    val isTrial: Boolean = false,
)
