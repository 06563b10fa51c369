/*
 * Signs and encrypts request parameters: encodeParameters sorts the non-empty entries by key, and
 * encryptParameters hashes that string plus the host app key with MD5, adds the result as sign,
 * then AES-encrypts the re-encoded map.
 */
package com.ky.gamesdk.plugin.center.internal

import com.ky.gamesdk.internal.Encipher
import com.ky.gamesdk.plugin.base.PluginHostCompat
import com.ky.gamesdk.util.EncryptUtils
import java.util.Locale

/**
 * 参数加密相关工具方法
 */

/**
 * 对请求的参数实体加密
 * @return 附加 sign 后经平台 AES 加密的参数字符串
 */
internal fun encryptParameters(params: Map<String, String>): String {
    // The sign is computed before it is added, so it never covers itself.
    val sign = encodeParameters(params)
        .let { EncryptUtils.encryptMD5ToString(it + PluginHostCompat.appKey).lowercase(Locale.getDefault()) }
    return params.toMutableMap()
        .also { it["sign"] = sign }
        .let { encodeParameters(it) }
        .let { Encipher.aesEncrypt(it) }
}

/**
 * 参数按key值排序,并转成 URI 格式字符串
 */
internal fun encodeParameters(params: Map<String, String>): String {
    // An empty map throws IllegalStateException.
    check(params.isNotEmpty()) { "params is empty!" }
    // Example: {b=2, a=1, c=} gives "a=1&b=2".
    return params.filterValues { it.isNotEmpty() }
        .toSortedMap()
        .toList()
        .joinToString(
            separator = "",
            transform = { "${it.first}=${it.second}&" }).removeSuffix("&")
}
