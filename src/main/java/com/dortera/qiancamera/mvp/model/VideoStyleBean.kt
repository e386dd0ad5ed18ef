package com.dortera.qiancamera.mvp.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One video template (api/ai/vedioPageList): a title, a preview image url, the sample video and
 * the template id sent to dealVedio. Parcelable because lists travel under "HOT_STYLE_DATA".
 */
class VideoStyleBean(
    val title: String = "",
    val url: String = "",
    val videourl: String = "",
    val tempId: Int? = null
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readValue(Int::class.java.classLoader) as Int?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(url)
        dest.writeString(videourl)
        dest.writeValue(tempId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideoStyleBean> {
        override fun createFromParcel(parcel: Parcel): VideoStyleBean = VideoStyleBean(parcel)

        override fun newArray(size: Int): Array<VideoStyleBean?> = arrayOfNulls(size)
    }
}
