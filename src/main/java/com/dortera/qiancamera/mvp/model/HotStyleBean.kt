/*
 * A style item that can cross Intents. writeToParcel and the private Parcel constructor move its
 * nine fields in the same order, and CREATOR rebuilds items and arrays from that stream.
 */
package com.dortera.qiancamera.mvp.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One style item (homeV1List, homepageImagePageList, homeV1Msg images). Parcelable because whole
 * lists travel under "HOT_STYLE_DATA". typeId and isChecked are also set locally by the screens.
 */
class HotStyleBean(
    var effectUrl: String? = null,
    var imageUrl: String? = null,
    val imageid: Int? = null,
    val lock: Int = 0,
    var name: String = "",
    val remark: String = "",
    val topUrl: String? = null,
    var typeId: Int = 0,
    var isChecked: Boolean = false
) : Parcelable {

    /**
     * Reads must follow writeToParcel's order exactly, because changing one side alone shifts
     * every later field.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(effectUrl)
        dest.writeString(imageUrl)
        // writeValue keeps a null imageid apart from 0, which writeInt could not, and the
        // constructor reads it back with readValue.
        dest.writeValue(imageid)
        dest.writeInt(lock)
        dest.writeString(name)
        dest.writeString(remark)
        dest.writeString(topUrl)
        dest.writeInt(typeId)
        // The Boolean goes as 1 or 0, and the constructor treats any nonzero int as true.
        dest.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HotStyleBean> {
        override fun createFromParcel(parcel: Parcel): HotStyleBean = HotStyleBean(parcel)

        override fun newArray(size: Int): Array<HotStyleBean?> = arrayOfNulls(size)
    }
}
