package com.tools.tools

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESHelper {

    /**
     * AES/ECB/PKCS5 with the key's UTF-8 bytes; an empty or bad key, or bad data, throws.
     */
    fun decrypt(data: ByteArray, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return String(cipher.doFinal(data), Charsets.UTF_8)
    }
}
