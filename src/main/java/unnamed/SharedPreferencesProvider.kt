/*
 * Supplies the app's private SharedPreferences file named after the package, shaped as a function
 * so it can initialize a lazy.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.cyvirex.supply.base.App

internal object SharedPreferencesProvider : () -> SharedPreferences {
    override fun invoke(): SharedPreferences =
        with(App) { instance().getSharedPreferences(instance().packageName, Context.MODE_PRIVATE) }
}
