package com.ky.gamesdk.util

import java.security.MessageDigest

/**
 * The bytes come from Kotlin's toByteArray, which encodes in UTF-8. Each byte becomes two hex
 * digits.
 */
object EncryptUtils {

    /**
     * MD5 of the UTF-8 bytes of text, as upper-case hex.
     */
    fun encryptMD5ToString(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02X".format(it) }
}
