// Stand-in for the emoji library's font metadata reader: it reads the font file's header.
package support

import java.nio.ByteBuffer

/** An OpenType font's version tag and table count. */
class FontMetadata(@JvmField val version: Int, @JvmField val tableCount: Int)

object FontSupport {
    @JvmStatic fun readMetadata(buffer: ByteBuffer): FontMetadata = FontMetadata(buffer.getInt(0), buffer.getShort(4).toInt())
}
