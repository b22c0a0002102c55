package unnamed

import android.content.Context

object NetworkUtil {
    fun isNetworkAvailable(context: Context): Boolean = TODO()
}
