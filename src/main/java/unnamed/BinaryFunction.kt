/*
 * Declares a callable that takes two non-null arguments and returns a non-null result.
 */
package unnamed

internal fun interface BinaryFunction<T1 : Any, T2 : Any, out R : Any> {
  operator fun invoke(t1: T1, t2: T2): R
}
