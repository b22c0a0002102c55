/*
 * Lets the login flow hand the screen its result or a short message.
 */
package unnamed

import com.cyvirex.supply.entity.LoginResponseEntity

/**
 * What LoginPresenter reports to.
 */
interface LoginView {
    fun onLoginSuccess(loginResponseEntity: LoginResponseEntity?)

    fun showToast(message: String)
}
