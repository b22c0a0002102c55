package unnamed

/**
 * Called back with the answer to a permission request.
 */
fun interface PermissionAction<T> {
    /**
     * data is the full asked list for onGranted, or only the refused names for onDenied.
     */
    fun onAction(data: T)
}
