package com.tools.tools

object HexString {

    /**
     * "0aff" -> [0x0a, 0xff]; odd length or a non-hex character throws.
     */
    fun hexToBuffer(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "odd hex length" }
        return ByteArray(hex.length / 2) { i ->
            val hi = Character.digit(hex[i * 2], 16)
            val lo = Character.digit(hex[i * 2 + 1], 16)
            require(hi >= 0 && lo >= 0) { "not hex: $hex" }
            (hi * 16 + lo).toByte()
        }
    }
}
