/*
 * Adds one exception to another as suppressed, through Throwable.addSuppressed found by
 * reflection.
 */
package unnamed

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

open class SuppressionBridge {

    /**
     * The lookup runs once, on first use of this holder; if no match is found, the method is null
     * and suppressException does nothing.
     */
    object SuppressedMethodHolder {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java
            .methods
            .firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
            }

        init {
            Throwable::class.java
                .methods
                .firstOrNull { method -> method.name == "getSuppressed" }
        }
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    open fun suppressException(cause: Throwable, exception: Throwable) {
        // Reflection failures from invoke surface as the declared exceptions.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }
}
