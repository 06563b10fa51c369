package com.ky.gamesdk.plugin.center.internal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A gift pack of the game. type 5 needs a bound mobile, type 6 real-name authentication. code is
 * the user's gift code once taken.
 */
internal data class Gift(
    @SerializedName("id") var id: String,
    @SerializedName("type") var type: Int = 0,
    @SerializedName("name") var title: String?,
    @SerializedName("pic") var icon: String?,
    @SerializedName("content") var content: String?,
    @SerializedName("usage") var usage: String?,
    @SerializedName("residue") var residuePercent: Int = 0,
    @SerializedName("card_no") var code: String? = null,
) : Parcelable {

    /**
     * An empty code counts as not taken.
     */
    fun got(): Boolean = !code.isNullOrEmpty()

    /**
     * The write order must match the read order in createFromParcel field for field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(type)
        dest.writeString(title)
        dest.writeString(icon)
        dest.writeString(content)
        dest.writeString(usage)
        dest.writeInt(residuePercent)
        dest.writeString(code)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Gift> {
            // id is always written from a non-null property, so readString() returns non-null
            // here.
            override fun createFromParcel(source: Parcel) = Gift(
                source.readString()!!, source.readInt(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readInt(), source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Gift>(size)
        }
    }
}

/**
 * The gifts of the game, as the welfare list answers them.
 */
internal data class GiftsWrap(@SerializedName("list") var gifts: List<Gift>)
