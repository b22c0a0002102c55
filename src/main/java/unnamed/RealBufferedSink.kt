/*
 * Wraps an sw0 sink behind a yv0 buffer. Each write method checks that the sink is open, hands its
 * value to a matching buffer method, then calls v(). v() passes the buffer to sink.k with
 * buffer.J() as the count whenever that count is positive. flush() and close() instead hand over
 * the whole buffer.e0() count, then flush or close the sink. Only h, i, isOpen, toString and close
 * work once the sink is closed; all other members fail through check() with
 * IllegalStateException("closed").
 */
package unnamed

import java.nio.ByteBuffer

internal class RealBufferedSink constructor(@JvmField val sink: sw0) : zv0 {
    @JvmField
    val buffer: yv0 =
            yv0()
    /**
     * Set only by close(), and never reset.
     */
    var closed = false

    override fun h(): yv0 = buffer

    /**
     * Skips the sink call when buffer.J() is zero and returns this, which is why some writers can
     * simply return v().
     */
    override fun v(): zv0 {
        check(!closed) { "closed" }
        val byteCount = buffer.J()
        if (byteCount > 0L) sink.k(
                buffer,
                byteCount
        )
        return this
    }

    override fun D(value: Long): zv0 {
        check(!closed) { "closed" }
        buffer.n0(value)
        v()
        return this
    }

    /**
     * Hands over the full buffer.e0() count rather than buffer.J() before asking the sink to
     * flush.
     */
    override fun flush() {
        check(!closed) { "closed" }
        if (buffer.e0() > 0L) {
            sink.k(
                    buffer,
                    buffer.e0()
            )
        }
        sink.flush()
    }

    override fun i(): vw0 = sink.i()

    override fun isOpen(): Boolean = !closed

    override fun write(source: ByteBuffer): Int {
        check(!closed) { "closed" }
        val byteCount = buffer.write(source)
        v()
        return byteCount
    }

    override fun l(value: Long): zv0 {
        check(!closed) { "closed" }
        buffer.o0(value)
        return v()
    }

    override fun m(value: Int): zv0 {
        check(!closed) { "closed" }
        buffer.q0(value)
        v()
        return this
    }

    override fun n(value: Int): zv0 {
        check(!closed) { "closed" }
        buffer.p0(value)
        return v()
    }

    override fun r(value: Int): zv0 {
        check(!closed) { "closed" }
        buffer.m0(value)
        v()
        return this
    }

    override fun C(string: String): zv0 {
        check(!closed) { "closed" }
        buffer.s0(string)
        return v()
    }

    override fun t(source: ByteArray): zv0 {
        check(!closed) { "closed" }
        buffer.j0(source)
        v()
        return this
    }

    override fun u(byteString: bw0): zv0 {
        check(!closed) { "closed" }
        buffer.i0(byteString)
        v()
        return this
    }

    override fun j(
        source: ByteArray,
        offset: Int,
        byteCount: Int
    ): zv0 {
        check(!closed) { "closed" }
        buffer.k0(
                source,
                offset,
                byteCount
        )
        v()
        return this
    }

    override fun k(
        source: yv0,
        byteCount: Long
    ) {
        check(!closed) { "closed" }
        buffer.k(
                source,
                byteCount
        )
        v()
    }

    override fun close() {
        if (closed) return

        // Emit buffered data to the underlying sink. If this fails, we still need
        // to close the sink; otherwise we risk leaking resources.
        var thrown: Throwable? = null

        try {
            if (buffer.e0() > 0L) {
                sink.k(
                        buffer,
                        buffer.e0()
                )
            }
        } catch (e: Throwable) {
            thrown = e
        }

        try {
            sink.close()
        } catch (e: Throwable) {
            // Keeps the first failure, so an error from writing outranks one from sink.close().
            if (thrown == null) thrown = e
        }

        // Set before rethrowing, so a second close() returns early at the guard instead of trying
        // again.
        closed = true

        if (thrown != null) throw thrown
    }

    override fun toString(): String = "buffer($sink)"
}
