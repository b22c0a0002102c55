package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A page: inflates its layout, then calls its hooks in order, handing initData the arguments.
 */
abstract class BaseFragment<P : BasePresenter<*, *>> : Fragment() {
    var presenter: P? = null

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter comes first, so initView and initData can use it.
        initPresenter()
        initView()
        // Null when the page was created without arguments.
        initData(arguments)
        setListeners()
    }

    open fun initPresenter() {}

    open fun initView() {}

    open fun initData(arguments: Bundle?) {}

    open fun setListeners() {}

    fun showToast(message: String) {
        ToastHelper.show(context, message)
    }

    /**
     * Closes the screen that shows this page.
     */
    fun finishPage() {
        activity?.finish()
    }

    /**
     * Back pressed while this page is shown.
     */
    open fun onBackPressed() {
        // By default back closes the whole screen, not just this page.
        finishPage()
    }
}
