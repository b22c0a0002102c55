package unnamed

class LoginPresenter : BasePresenter<LoginView, ApiService>() {
    fun login(name: String, password: String) {
        TODO()
    }
}
