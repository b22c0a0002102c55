package unnamed

/**
 * The web page's presenter; payments themselves go through the pay SDKs.
 */
class PayPresenter : BasePresenter<BrowserFragment, Any>()
