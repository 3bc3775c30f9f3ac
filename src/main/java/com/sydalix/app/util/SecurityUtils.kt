/*
 * Symmetric AES encryption of strings. encrypt and decrypt both treat the key and the text as
 * UTF-16LE bytes and carry the ciphertext as Base64. The overload that takes a map decrypts first
 * and then substitutes [name] placeholders. Any of these methods can throw on malformed Base64,
 * wrong padding or a key that does not match.
 */
package com.sydalix.app.util

import android.util.Base64
import java.nio.charset.Charset
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object SecurityUtils {

    // The AES key is the MD5 digest of the UTF-16LE encoded key string.
    @Throws(Exception::class)
    fun encrypt(key: String, text: String): String {
        val md = MessageDigest.getInstance("md5")
        val digestOfPassword = md.digest(key.toByteArray(Charset.forName("UTF-16LE")))

        val key = SecretKeySpec(digestOfPassword, "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val plainTextBytes = text.toByteArray(Charset.forName("UTF-16LE"))
        val buf = cipher.doFinal(plainTextBytes)
        val base64Bytes = Base64.encodeToString(buf, Base64.DEFAULT)
        return base64Bytes
    }

    @Throws(Exception::class)
    fun decrypt(key: String, text: String): String {
        val message = text.toByteArray(Charset.forName("UTF-16LE"))
        val messageBytes = Base64.decode(message, Base64.DEFAULT)
        val md = MessageDigest.getInstance("md5")
        val digestOfPassword = md.digest(key.toByteArray(Charset.forName("UTF-16LE")))

        // An MD5 digest is always 16 bytes, so the key is always AES-128.
        val key = SecretKeySpec(digestOfPassword, "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, key)
        val plainTextBytes = cipher.doFinal(messageBytes)
        // The bytes are read back as UTF-16LE, the same encoding encrypt used on the plaintext.
        return String(plainTextBytes, Charset.forName("UTF-16LE"))
    }

    @Throws(Exception::class)
    fun decrypt(key: String, text: String, enums: Map<String, String>): String {
        var replacedText = decrypt(key, text)
        enums.entries.forEach {
            val enumKey = it.key
            val enumValue = it.value
            // Each [key] marker is replaced with its value in map iteration order. A value that
            // contains another marker can be replaced again by a later entry, and markers with no
            // entry stay as literal text.
            replacedText = replacedText.replace("[$enumKey]", enumValue)
        }
        return replacedText
    }
}
