/*
 * Holds one payment record read from JSON, with fields mapped by SerializedName.
 */
package com.ky.gamesdk.plugin.center.internal

import com.google.gson.annotations.SerializedName

internal data class PayRecord(
    var id: String?,
    @SerializedName("addtime") var datetime: Int = 0,
    @SerializedName("contactname") var productName: String?,
    @SerializedName("money") var amount: String?,
    @SerializedName("status") var status: String?,
) {
    /**
     * Only the exact status "succ" counts, so null gives false.
     */
    fun isPaySuccess(): Boolean {
        return "succ" == status
    }
}
