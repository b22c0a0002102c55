package unnamed

object RetrofitClient {
    fun apiService(): ApiService? = TODO()
}
