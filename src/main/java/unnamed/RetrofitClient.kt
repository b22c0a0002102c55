package unnamed

import android.os.Handler
import android.os.Looper
import com.cyvirex.supply.R
import com.cyvirex.supply.base.App
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * The app's Retrofit client: OkHttp with SessionManager's cache, header, retry, re-login and
 * logging interceptors and a cache in the app's cache directory; Gson bodies; RxJava2 calls;
 * callbacks on the main thread. The server's address is the system property supply.api.url, else
 * the string resource api_base_url.
 */
object RetrofitClient {
    /**
     * Built once and shared by every ApiService rebuild, so the cache and connections survive a
     * change of address.
     */
    private val okHttpClient: OkHttpClient by lazy {
        // Application interceptors run in the order added. Logging is innermost, so it logs every
        // attempt, including a lapsed answer before re-login replaces it.
        OkHttpClient.Builder()
            .cache(Cache(File(App.instance().cacheDir, "http"), 10L * 1024 * 1024))
            .addInterceptor(SessionManager.newCacheInterceptor())
            .addInterceptor(SessionManager.newHeaderInterceptor())
            .addInterceptor(SessionManager.newRetryInterceptor())
            .addInterceptor(SessionManager.newReLoginInterceptor())
            .addInterceptor(SessionManager.newLoggingInterceptor())
            .build()
    }
    private var baseUrl: String? = null
    private var apiService: ApiService? = null

    /**
     * The ApiService of the server's current address; made again when the address changes.
     */
    @Synchronized
    fun apiService(): ApiService? {
        // Read on every call, so setting the property points later calls at another server.
        val url = System.getProperty("supply.api.url") ?: App.instance().getString(R.string.api_base_url)
        // The service is rebuilt only when the address differs from the last one used.
        if (url != baseUrl) {
            apiService = Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
            // Set only after create succeeds, so a failed build is tried again on the next call.
            baseUrl = url
        }
        return apiService
    }
}
