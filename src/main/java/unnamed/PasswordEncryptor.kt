package unnamed

import java.security.MessageDigest

/**
 * One-way hash of a password for the server: the lower-case hex MD5 of its UTF-8 bytes. An empty
 * password stays empty, so the caller can still tell that none was typed.
 */
object PasswordEncryptor {
    fun encrypt(password: String): String {
        if (password.isEmpty()) return password
        // %02x keeps leading zeros (byte 0x0a gives 0a), so every non-empty result is exactly 32
        // characters.
        return MessageDigest.getInstance("MD5").digest(password.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
