package unnamed

object PasswordEncryptor {
    fun encrypt(password: String): String = TODO()
}
