package unnamed

/**
 * Holds the view that a presenter reports to; M names the model it works with.
 */
open class BasePresenter<V, M> {
    /**
     * Null until attachView; callers go through ?., so calls made before that are skipped.
     */
    var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }
}
