package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Checks and asks for runtime permissions.
 */
object PermissionUtil {
    /**
     * Feeds nextKey, so every registration gets a key no other live registration holds.
     */
    private val requestCount = AtomicInteger()

    /**
     * A null activity throws NullPointerException here instead of returning false.
     */
    fun hasPermission(activity: Activity?, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity!!, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * The activity must be a ComponentActivity (every AppCompatActivity is): it receives the answer.
     */
    fun request(activity: Activity?): PermissionRequest = PermissionRequest(activity as ComponentActivity)

    /**
     * Gives keys PermissionUtil#1, PermissionUtil#2, and so on. The counter is atomic, so requests
     * made at the same time never share a key.
     */
    internal fun nextKey(): String = "PermissionUtil#" + requestCount.incrementAndGet()
}

/**
 * Asks Android for its permissions in [start], then calls onGranted with them all, or onDenied with
 * the refused ones. Permissions already held are granted without asking.
 */
class PermissionRequest(private val activity: ComponentActivity) {
    private val permissions = mutableListOf<String>()
    private var granted: PermissionAction<List<String>>? = null
    private var denied: PermissionAction<List<String>>? = null

    /** Asks at run time. */
    fun action(): PermissionRequest = this

    fun permission(permission: String): PermissionRequest {
        permissions.add(permission)
        return this
    }

    fun onGranted(action: PermissionAction<List<String>>): PermissionRequest {
        granted = action
        return this
    }

    fun onDenied(action: PermissionAction<List<String>>): PermissionRequest {
        denied = action
        return this
    }

    /**
     * A dismissed request answers with no permissions at all: that counts as refused.
     */
    fun start() {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // Registered through the registry with its own key, not tied to the lifecycle, so it can
        // be started after onCreate. That also means it must be unregistered by hand.
        launcher = activity.activityResultRegistry.register(
            PermissionUtil.nextKey(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { answer ->
            launcher?.unregister()
            // A permission missing from the answer, or false in it, counts as refused.
            val refused = permissions.filter { answer[it] != true }
            // With no permissions added, refused is empty and onGranted gets an empty list.
            if (refused.isEmpty()) {
                granted?.onAction(permissions)
            } else {
                denied?.onAction(refused)
            }
        }
        launcher.launch(permissions.toTypedArray())
    }
}
