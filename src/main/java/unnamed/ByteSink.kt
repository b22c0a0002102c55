package unnamed

import okio.Buffer
import okio.Timeout
import java.io.Closeable
import java.io.Flushable

/**
 * Receives a stream of raw bytes.
 */
interface ByteSink : Closeable, Flushable {
    /**
     * Writes [byteCount] bytes from [source] to this sink.
     */
    fun write(source: Buffer, byteCount: Long)

    /** Pushes all buffered bytes to their destination. */
    override fun flush()

    /** Returns the timeout for this sink. */
    fun timeout(): Timeout

    /**
     * Closes this sink.
     */
    override fun close()
}
