// Stand-in for the UI engine's image decoder parts: the image info and the header listener.
package eb

import android.graphics.ImageDecoder

class d_2

/** Decodes into software memory, so that the bitmap's pixels can be read. */
class a_2(@JvmField val a: Any?) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}
