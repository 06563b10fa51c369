package com.ky.gamesdk.plugin.center

import com.ky.gamesdk.plugin.base.isIDCard18
import com.ky.gamesdk.plugin.base.validateMobileNum
import com.ky.gamesdk.plugin.center.internal.encodeParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules the jobs rest on: the resident ID, the mobile number and the signed parameters.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun residentIdsNeedARealBirthDateAndTheirCheckDigit() {
        // A lower-case x is accepted as the check character, like an upper-case X.
        assertTrue("11010519491231002X".isIDCard18())
        assertTrue("11010519491231002x".isIDCard18())
        assertTrue("44030419900307123X".isIDCard18())
        // right check digits, wrong dates
        assertFalse("110105194902300012".isIDCard18())
        // The date 2099-12-31 is still to come.
        assertFalse("110105209912310010".isIDCard18())
        // no region starts with 0
        assertFalse("010105194912310026".isIDCard18())
        // Seventeen characters.
        assertFalse("11010519491231002".isIDCard18())
        // Y is never a check character.
        assertFalse("11010519491231002Y".isIDCard18())
    }

    @Test
    fun mobileNumbersAreElevenDigitsFrom13() {
        val context = RuntimeEnvironment.getApplication()
        // Second digit 9 passes; second digit 2 fails.
        assertTrue(validateMobileNum(context, "19912345678"))
        assertFalse(validateMobileNum(context, "12345678901"))
        // A failure also shows a toast.
        assertEquals("手机号码格式不正确", latestToast())
        assertFalse(validateMobileNum(context, "138123456789"))
    }

    @Test
    fun parametersAreSortedAndEmptyOnesLeftOut() {
        // Pairs are ordered by key, and "x" is dropped because its value is empty.
        assertEquals("appId=1001&sessionid=s&userid=10001", encodeParameters(mapOf("userid" to "10001", "appId" to "1001", "sessionid" to "s", "x" to "")))
        // An empty map throws IllegalStateException rather than giving an empty string.
        assertEquals("IllegalStateException", runCatching { encodeParameters(emptyMap()) }.exceptionOrNull()?.javaClass?.simpleName)
    }
}
