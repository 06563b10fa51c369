/*
 * Wraps a single gift code read from the card_no key, and the code may be null.
 */
package com.ky.gamesdk.plugin.center.internal

import com.google.gson.annotations.SerializedName

data class GiftCode(@SerializedName("card_no") var code: String?) {
    override fun equals(other: Any?): Boolean =
        this === other || other is GiftCode && code == other.code

    /**
     * A null code hashes to 0, and two GiftCodes that both hold null are equal.
     */
    override fun hashCode(): Int = code?.hashCode() ?: 0
}
