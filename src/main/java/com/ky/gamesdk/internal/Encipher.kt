package com.ky.gamesdk.internal

import android.util.Base64
import com.ky.gamesdk.plugin.base.PluginHostCompat
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The platform's AES for request parameters: AES/ECB/PKCS5Padding with the MD5 of the app key as
 * the 128-bit key, the cipher text in Base64.
 */
object Encipher {

    fun aesEncrypt(text: String): String {
        // The key is derived on every call, so a changed appKey takes effect at once. MD5 always
        // gives the 16 bytes that AES-128 needs.
        val key = MessageDigest.getInstance("MD5").digest(PluginHostCompat.appKey.toByteArray())
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
