package unnamed

import com.cyvirex.supply.entity.BaseResponseEntity
import com.cyvirex.supply.entity.LoginResponseEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Logs in through the server's login call; the answer reaches the view on the main thread (the
 * Retrofit client's callback executor).
 */
class LoginPresenter : BasePresenter<LoginView, ApiService>() {
    fun login(name: String, password: String) {
        // When apiService() gives null, no request is sent and the view hears nothing.
        RetrofitClient.apiService()?.login(ApiEndpoint.loginData(name, password))
            ?.enqueue(object : Callback<BaseResponseEntity<LoginResponseEntity>> {
                // Code 1000 logs in; any other code shows the server's message.
                override fun onResponse(call: Call<BaseResponseEntity<LoginResponseEntity>>,
                                        response: Response<BaseResponseEntity<LoginResponseEntity>>) {
                    val body = response.body()
                    if (body?.success() == true) {
                        view?.onLoginSuccess(body.data)
                    } else {
                        // A null body, as with an HTTP error, shows the fixed fallback text.
                        view?.showToast(body?.msg ?: "登录失败")
                    }
                }

                override fun onFailure(call: Call<BaseResponseEntity<LoginResponseEntity>>, t: Throwable) {
                    // Retrofit calls this when there is no connection or the answer cannot be
                    // read.
                    view?.showToast("网络连接失败")
                }
            })
    }
}
