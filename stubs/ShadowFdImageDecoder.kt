// Stands in for the platform's native image decoding from a file descriptor (SDK 31+ nCreate(fd, length, ...)),
// which Robolectric's legacy ImageDecoder shadow lacks: reads the bytes and decodes them as a byte array.
package stubs

import android.graphics.ImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder

@Implements(ImageDecoder::class)
class ShadowFdImageDecoder : ShadowImageDecoder() {
    companion object {
        @JvmStatic @Implementation(minSdk = 31)
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, src: ImageDecoder.Source): ImageDecoder {
            val bytes = FileInputStream(fd).readBytes()
            return ShadowImageDecoder.nCreate(bytes, 0, bytes.size, preferAnimation, src)
        }
    }
}
