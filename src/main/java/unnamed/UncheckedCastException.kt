/*
 * Declares an open ClassCastException subtype that carries only a message.
 */
package unnamed

open class UncheckedCastException(message: String) : ClassCastException(message)
