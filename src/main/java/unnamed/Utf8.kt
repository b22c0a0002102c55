package unnamed

import okio.Buffer
import java.io.EOFException

/**
 * Returns true if the first 16 code points within the first 64 bytes of this buffer contain
 * no ISO control characters other than whitespace.
 */
fun Buffer.isProbablyUtf8(): Boolean {
    try {
        val prefix = Buffer()
        // At most 64 bytes are copied, so a large body is not read in full.
        val byteCount = this.size().coerceAtMost(64L)
        // copyTo leaves this buffer unread, so the body can still be consumed afterwards.
        this.copyTo(prefix, 0, byteCount)
        // Stops after 16 code points or at the end of the copied bytes, whichever comes first.
        for (i in 0 until 16) {
            if (prefix.exhausted()) break
            val codepoint = prefix.readUtf8CodePoint()
            // Tab, newline and carriage return are controls too, so whitespace is exempted
            // explicitly.
            if (Character.isISOControl(codepoint) && !Character.isWhitespace(codepoint)) {
                return false
            }
        }
        return true
    } catch (e: EOFException) {
        // Returns false when the copied bytes end part-way through a code point.
        return false
    }
}
