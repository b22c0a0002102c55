/*
 * Lets callers obtain a ContextWrapper from whatever implements it.
 */
package unnamed

import android.content.ContextWrapper

interface ContextProvider {
    fun getContext(): ContextWrapper
}
