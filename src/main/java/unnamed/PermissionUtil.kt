package unnamed

import android.app.Activity

object PermissionUtil {
    fun hasPermission(activity: Activity?, permission: String): Boolean = TODO()
    fun request(activity: Activity?): PermissionRequest = TODO()
}

class PermissionRequest {
    fun action(): PermissionRequest = TODO()
    fun permission(permission: String): PermissionRequest = TODO()
    fun onGranted(action: PermissionAction<List<String>>): PermissionRequest = TODO()
    fun onDenied(action: PermissionAction<List<String>>): PermissionRequest = TODO()
    fun start() {
        TODO()
    }
}
