package unnamed

class AccountFragment : BaseFragment<BasePresenter<*, *>>() {
    override fun getLayoutId(): Int = TODO()
}
