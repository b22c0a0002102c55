package unnamed

/**
 * A page that is told when its go-back and refresh settings change.
 */
interface GoBackRefreshConfig {
    /**
     * config is typed Any, so the page checks its type before using it.
     */
    fun onConfigChanged(config: Any)
}
