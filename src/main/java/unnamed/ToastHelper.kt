/*
 * Shows text through one shared Toast, reusing it by updating text and duration so a new call
 * replaces the current message instead of queueing another.
 */
package unnamed

import android.content.Context
import android.widget.Toast

class ToastHelper {
    companion object {
        private var toast: Toast? = null
        fun show(context: Context?, text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
            if (toast == null) {
                synchronized(ToastHelper::class.java) {
                    if (toast == null) {
                        // The Toast keeps the context from its first call and reuses it for all
                        // later calls.
                        toast = Toast.makeText(context, text, duration)
                    }
                }
            } else {
                toast?.setText(text)
                toast?.duration = duration
            }
            toast?.show()
        }
    }

    init {
        // Constructing ToastHelper always throws, so only the companion is usable.
        throw  AssertionError()
    }
}
