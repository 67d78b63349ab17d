/*
 * Checks the two decoders used for HTTP bodies. HexString must turn mixed-case hex into bytes and
 * refuse malformed input. AESHelper must decrypt data produced by the JDK's AES/ECB/PKCS5Padding
 * cipher with the same key and fail on input it cannot decrypt.
 */
package com.common.http

import com.tools.tools.AESHelper
import com.tools.tools.HexString
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class CodecTest {

    @Test
    fun hexAndAesDecodeAndRefuseBadInput() {
        // "0aFF" gives 0x0a and 0xFF; 0xFF is -1 as a signed byte.
        assertArrayEquals(byteArrayOf(0x0a, -1), HexString.hexToBuffer("0aFF"))
        // "abc" has odd length and "zz" is not hex, so both must throw.
        assertEquals(2, listOf("abc", "zz").count { runCatching { HexString.hexToBuffer(it) }.isFailure })

        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("0123456789abcdef".toByteArray(), "AES"))
        assertEquals("{\"a\":1}", AESHelper.decrypt(cipher.doFinal("{\"a\":1}".toByteArray()), "0123456789abcdef"))
        // A failed decrypt surfaces as an exception, not as a null or empty result.
        assertEquals(true, runCatching { AESHelper.decrypt(ByteArray(16), "") }.isFailure)
    }
}
