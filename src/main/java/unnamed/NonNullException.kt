/*
 * NullPointerException subtype, open for subclassing, with optional message constructors.
 */
package unnamed

open class NonNullException : NullPointerException {

    constructor() : super() {}

    constructor(message: String?) : super(message) {}

}
