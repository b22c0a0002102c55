package unnamed

/**
 * A callback for streams pushed by a remote peer.
 */
interface StreamPushListener {

    /**
     * Called with the request headers of a pushed stream.
     *
     * @param streamId the pushed stream's ID
     * @param requestHeaders the request headers received for this stream
     */
    fun onPushRequest(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * Called with the response headers of a pushed stream.
     *
     * @param streamId the pushed stream's ID
     * @param responseHeaders the response headers received for this stream
     * @param last whether this is the last frame of the stream
     */
    fun onPushHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /**
     * Called with data received for a pushed stream.
     *
     * @param streamId the pushed stream's ID
     * @param source the data source to read the data from
     * @param byteCount the number of bytes to read from the given source
     * @param last whether this is the last frame of the stream
     */
    fun onPushData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /**
     * Called when a pushed stream has been reset.
     *
     * @param streamId the pushed stream's ID
     * @param errorCode the error code of the reset
     */
    fun onPushReset(streamId: Int, errorCode: ErrorCode)

    /**
     * Shared instance returned whenever no custom listener is given; every connection using it
     * gets the same object.
     */
    companion object {
        /**
         * The default stream push listener.
         */
        val DEFAULT: StreamPushListener = DefaultStreamPushListener()
    }
}
