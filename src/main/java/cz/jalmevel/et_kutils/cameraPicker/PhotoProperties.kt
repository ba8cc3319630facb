/*
 * Holds the settings for one captured photo and lets Android pass them between components as a
 * Parcelable. The init block checks quality and overwrites fields that depend on location and
 * photoResolution. writeToParcel writes the fields in a fixed order, and Creator reads them back
 * in that same order, so the two must change together.
 */
package cz.jalmevel.et_kutils.cameraPicker

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

data class PhotoProperties(val name: String, val location: Location, val photoResolution: PhotoResolution, val format: Bitmap.CompressFormat, val quality: Int = 100, var maxHeight: Int? = photoResolution.height, var maxWidth: Int? = photoResolution.width, var customPath: String? = null): Parcelable{
    init {
        // Only 1 to 100 is accepted: 0 or 101 throws, while the default of 100 passes.
        if (quality > 100 || quality <= 0){
            throw Exception("Kvalita mimo rozsah (1-100)")
        }
        // customPath survives only for Location.CUSTOM; any other location discards a path that
        // was passed in.
        if (this.location != Location.CUSTOM){
            this.customPath = null
        }
        // For any resolution other than CUSTOM, the maxHeight and maxWidth arguments are replaced
        // by the enum's own values, so those arguments take effect only for CUSTOM.
        if (this.photoResolution != PhotoResolution.CUSTOM){
            this.maxHeight = this.photoResolution.height
            this.maxWidth = this.photoResolution.width
        }
    }
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(location.name)
        dest.writeString(photoResolution.name)
        dest.writeString(format.name)
        dest.writeInt(quality)
        // nullable values are preceded by a flag: 1 = value follows, 0 = null
        maxHeight?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        }?:run {
            dest.writeInt(0)
        }
        maxWidth?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        }?:run {
            dest.writeInt(0)
        }
        dest.writeString(customPath)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoProperties> = Creator()
    }
    class Creator : Parcelable.Creator<PhotoProperties>{
        /**
         * Reads the fields in write order. For each nullable Int it reads the flag first and reads
         * the value only when the flag is not 0. Because it goes through the constructor, the init
         * checks run again.
         */
        override fun createFromParcel(source: Parcel) = PhotoProperties(source.readString()!!, Location.valueOf(source.readString()!!),
            PhotoResolution.valueOf(source.readString()!!), Bitmap.CompressFormat.valueOf(source.readString()!!),
            source.readInt(), if (source.readInt() == 0){ null }else{ source.readInt() }, if (source.readInt() == 0){ null }else{ source.readInt() }, source.readString())
        override fun newArray(size: Int) = arrayOfNulls<PhotoProperties>(size)
    }
}
