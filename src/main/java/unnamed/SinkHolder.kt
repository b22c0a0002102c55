package unnamed

/**
 * Holds a [ByteSink] that is given up through [release].
 */
interface SinkHolder {

    /** The held sink. */
    val sink: ByteSink

    /** Signals end of use of [sink]. */
    fun release()
}
