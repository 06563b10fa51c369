@file:JvmName("Validations")

package com.ky.gamesdk.plugin.base

import android.content.Context
import com.ky.gamesdk.plugin.base.ktx.toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The whole string must match: a 1, then a digit from 3 to 9, then nine digits, 11 digits in all.
 */
private val MOBILE_REGEX = Regex("^1[3-9]\\d{9}$")

/**
 * A mainland mobile number: 11 digits from 13x to 19x. Toasts why and returns false otherwise.
 */
fun validateMobileNum(context: Context, mobile: String): Boolean {
    if (mobile.isEmpty()) {
        context.toast("请输入手机号码")
        return false
    }
    if (!MOBILE_REGEX.matches(mobile)) {
        context.toast("手机号码格式不正确")
        return false
    }
    return true
}

fun validateSMSCode(context: Context, code: String): Boolean {
    if (code.isEmpty()) {
        context.toast("请输入验证码")
        return false
    }
    return true
}

private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
private const val ID_CHECK_CODES = "10X98765432"

/**
 * An 18-digit resident ID: 17 digits, a birth date from 1900 to today, and the ISO 7064 check
 * digit (X for 10) at the end.
 */
fun String.isIDCard18(): Boolean {
    // The first digit cannot be 0, and only the last character may be X, in either case.
    if (!matches(Regex("^[1-9]\\d{16}[0-9Xx]$"))) return false
    val birth = try {
        // Non-lenient parsing rejects a date such as 20210230 instead of rolling it over into
        // March.
        SimpleDateFormat("yyyyMMdd", Locale.CHINA).apply { isLenient = false }.parse(substring(6, 14))
    } catch (e: ParseException) {
        return false
    }
    if (substring(6, 10).toInt() < 1900 || birth.after(Date())) return false
    // Each of the first 17 digits is weighted by its position. The sum modulo 11 then picks the
    // expected check character.
    val sum = (0 until 17).sumOf { (this[it] - '0') * ID_WEIGHTS[it] }
    // For example, a remainder of 2 picks X, and a remainder of 0 picks 1.
    return ID_CHECK_CODES[sum % 11] == this[17].uppercaseChar()
}
