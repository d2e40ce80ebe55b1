@file:JvmName("CipherConstants")

package security

/*
 * Constants shared with the server for the encrypted payloads (data update and scoreboard):
 * TripListRenderer.decryptPayload derives the AES key with PBKDF2WithHmacSHA1 from the password and
 * the salt (1324 iterations, 256 bit), decrypts with AES/CBC/PKCS5Padding and the IV, then inflates
 * (zlib). The names do not say what the values are; they are kept as the code uses them.
 */

/** PBKDF2 salt (16 bytes), passed as `salt` to decryptPayload. */
@JvmField
val CIPHER_TRANSFORMATION: ByteArray = hexBytes("7a3c91e405b86d2fc1489e73d01a56ab")

/** AES-CBC initialisation vector (16 bytes), passed as `iv` to decryptPayload. */
@JvmField
val CIPHER_ALGORITHM: ByteArray = hexBytes("4f821dc639e075ab125ef48c67b309d1")

private fun hexBytes(hex: String): ByteArray =
    hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
