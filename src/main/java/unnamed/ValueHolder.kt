package unnamed

import java.io.Serializable

internal class ValueHolder<T>(override val value: T) : Lazy<T>, Serializable {
    override fun toString(): String = value.toString()
}
