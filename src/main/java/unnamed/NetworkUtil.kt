package unnamed

import android.content.Context
import android.net.ConnectivityManager

/**
 * The app's own network check: true while the active network is connected.
 */
object NetworkUtil {
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null info, which counts as offline (false) rather than throwing.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
