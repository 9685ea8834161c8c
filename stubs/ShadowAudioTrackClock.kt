// Stands in for the device's audio output: an AudioTrack whose playback head moves with Robolectric's
// fake clock at the track's sample rate (never past the frames written), so audio plays for its length.
package stubs

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack

@Implements(AudioTrack::class)
class ShadowAudioTrackClock : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var played = 0L
    private var since = -1L

    private fun head(): Long {
        val written = super.getPlaybackHeadPosition().toLong()
        if (since < 0) return minOf(played, written)
        val now = SystemClock.uptimeMillis()
        val h = played + (now - since) * track.sampleRate / 1000
        if (h <= written) return h
        played = written; since = now
        return written
    }

    @Implementation override fun getPlaybackHeadPosition() = head().toInt()

    @Implementation override fun play() {
        super.play()
        if (since < 0) since = SystemClock.uptimeMillis()
    }

    @Implementation protected fun pause() {
        played = head(); since = -1
        Shadow.directlyOn<Any, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    @Implementation override fun flush() {
        super.flush()
        played = 0
        if (since >= 0) since = SystemClock.uptimeMillis()
    }
}
