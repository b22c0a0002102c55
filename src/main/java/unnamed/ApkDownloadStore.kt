/*
 * Keeps one saved download path in a private SharedPreferences file and deletes files by path.
 * isSavedPath and setSavedPath both go through getDownloadPrefs, so they share one stored value.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.io.File

object ApkDownloadStore {

    /** 下载的文件存放在SharedPreferences的键值 */
    private const val PREFS_NAME = "download_apk"

    /** 下载的文件存放在SharedPreferences路径的键值 */
    private const val SAVE_FILE_PATH = "save_file_path"

    /**
     * An exact string match; when nothing is stored, the default empty string is compared.
     */
    fun isSavedPath(context: Context, newPath: String): Boolean = getDownloadPrefs(context).getString(SAVE_FILE_PATH, "").let {
        it == newPath
    }

    fun setSavedPath(context: Context, path: String?) {
        getDownloadPrefs(context).edit().putString(SAVE_FILE_PATH, path).apply()
    }

    fun deleteFile(path: String?): Boolean {
        // Null or blank paths give false, as do missing paths and directories.
        path.takeIf { !path?.trim { it <= ' ' }.isNullOrEmpty() }?.run {
            return try {
                val file = File(this)
                if (file.exists() && file.isFile) {
                    try {
                        file.delete()
                    } catch (e: Exception) {
                        // If delete throws, the file is queued for deletion at JVM exit, but false
                        // is still returned.
                        file.deleteOnExit()
                        false
                    }
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
        }
        return false
    }

    fun getDownloadPrefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
