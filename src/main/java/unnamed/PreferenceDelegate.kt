/*
 * Stores values in the app's private SharedPreferences through Kotlin property delegation: each
 * delegate holds a key and a default, with getValue going through read and setValue through write.
 * The runtime type of the default or value picks the typed preference call, and any other type is
 * Java-serialized into a URL-encoded string. The preferences are fetched lazily from
 * SharedPreferencesProvider on first use. UserInfo groups account and session fields as delegated
 * properties over fixed keys.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.reflect.KProperty

class PreferenceDelegate<out T>(private val key: String, private val defaultValue: T) {
    /**
     * userName and nickname default to the same non-empty text, the other strings to empty and uid
     * to 0.
     */
    object UserInfo {
        private val uidPref: PreferenceDelegate<Long> = PreferenceDelegate("CFL_USER_UID", 0L)
        var uid by uidPref
        private val sidPref: PreferenceDelegate<String> = PreferenceDelegate("CFL_USER_SID", "")
        var sid by sidPref
        private val loginNamePref: PreferenceDelegate<String> = PreferenceDelegate("CFL_LOGIN_NAME", "")
        var loginName by loginNamePref
        private val userNamePref: PreferenceDelegate<String> = PreferenceDelegate("CFL_USER_NAME", "立即登录")
        var userName by userNamePref
        private val userPwdPref: PreferenceDelegate<String> = PreferenceDelegate("CFL_USER_PWD", "")
        var userPassword by userPwdPref
        private val mobilePref: PreferenceDelegate<String> = PreferenceDelegate("CFL_USER_MOBILE", "")
        var phone by mobilePref
        private val terminalIdPref: PreferenceDelegate<String> = PreferenceDelegate("CFL_TERMINAL_ID", "")
        var terId by terminalIdPref
        private val nicknamePref: PreferenceDelegate<String> = PreferenceDelegate("CFL_NICKNAME", "立即登录")
        var nickname by nicknamePref
        private val headImgPref: PreferenceDelegate<String> = PreferenceDelegate("CFL_HEAD_IMG", "")
        var avatar by headImgPref
        private val openIdPref: PreferenceDelegate<String> = PreferenceDelegate("CFL_OPEN_ID", "")
        var openId by openIdPref
        private val wxTokenPref: PreferenceDelegate<String> = PreferenceDelegate("CFL_WX_TOKEN", "")
        var accessToken by wxTokenPref
        private val unionIdPref: PreferenceDelegate<String> = PreferenceDelegate("CFL_UNION_ID", "")
        var unionId by unionIdPref
    }

    /**
     * A key never written yields defaultValue; in the serialized branch the default is itself
     * serialized and decoded back.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = read(key, defaultValue)


    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: @UnsafeVariance T) = write(key, value)

    fun getPreferences() = preferences.value

    /**
     * Each delegate holds its own Lazy, so the provider is called once per delegate, on its first
     * read or write.
     */
    private val preferences: Lazy<SharedPreferences> = lazy(SharedPreferencesProvider)

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    fun <A> read(key: String, defaultValue: A): A = with(getPreferences()) {
        // Dispatch is on the default's runtime type, so a key must be read with the type it was
        // written with; a key stored as Int but read with a Long default makes getLong throw
        // ClassCastException.
        when (defaultValue) {
            is Long -> getLong(key, defaultValue)
            is String -> getString(key, defaultValue)!!
            is Int -> getInt(key, defaultValue)
            is Boolean -> getBoolean(key, defaultValue)
            is Float -> getFloat(key, defaultValue)
            else -> decode(getString(key, serialize(defaultValue))!!)
        }
    } as A

    @SuppressLint("CommitPrefEdits")
    fun <A> write(key: String, value: A) = with(getPreferences().edit()) {
        // Dispatch is on the value's runtime type; apply updates memory at once and writes to disk
        // asynchronously, so the call does not block.
        when (value) {
            is Long -> putLong(key, value)
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            else -> putString(key, serialize(value))
        }.apply()
    }

    /**
     * Turns the Java-serialized bytes into text: ISO-8859-1 maps each byte to exactly one char,
     * and URL encoding makes that string storable; a value that is not Serializable makes
     * writeObject throw NotSerializableException.
     */
    fun <A> serialize(value: A): String {
        val byte = ByteArrayOutputStream()
        val objectStream = ObjectOutputStream(byte)
        objectStream.writeObject(value)
        val serialize = URLEncoder.encode(byte.toString("ISO-8859-1"), "UTF-8")
        objectStream.close()
        byte.close()
        return serialize
    }

    @Suppress("UNCHECKED_CAST")
    fun <A> decode(string: String): A {
        val decode = URLDecoder.decode(string, "UTF-8")
        val bytes = decode.toByteArray(charset("ISO-8859-1"))
        val byte = ByteArrayInputStream(bytes)
        val objectStream = ObjectInputStream(byte)
        val obj = objectStream.readObject() as A
        objectStream.close()
        byte.close()
        return obj
    }
}
