/*
 * Declares Retrofit endpoints that each POST one form-encoded field named data to /index.php, so
 * operations differ only by the contents of data and by the declared response type.
 */
package unnamed

import com.cyvirex.supply.entity.BaseResponseEntity
import com.cyvirex.supply.entity.IndexResponseEntity
import com.cyvirex.supply.entity.LoginResponseEntity
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {
    /**
     * Gives an RxJava Observable of the bare login entity, while login wraps it in
     * BaseResponseEntity inside a Call that runs only when executed or enqueued.
     */
    @FormUrlEncoded
    @POST("/index.php")
    fun loginObservable(@Field("data")
                        data: String): Observable<LoginResponseEntity>

    @FormUrlEncoded
    @POST("/index.php")
    fun login(@Field("data")
              data: String): Call<BaseResponseEntity<LoginResponseEntity>>
    @FormUrlEncoded
    @POST("/index.php")
    fun fetchIndex(@Field("data")
              data: String): Call<BaseResponseEntity<IndexResponseEntity>>
}
