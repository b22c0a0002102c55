package unnamed

/**
 * Receives the other side's answer to one bridge call.
 */
interface JsCallback {
    /**
     * value is null for an answer with no data or a JSON null.
     */
    fun onResult(value: String?)
}
