/*
 * Holds one survey question as parsed from JSON by Moshi, with each property mapped to its
 * snake_case key, and lets it be passed between Android components as a Parcelable. writeToParcel
 * writes the fields in declaration order, and the parcel constructor reads them back in exactly
 * that order, so the two must always change together. Each nullable Boolean, Int and nested object
 * is preceded by an int presence flag.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Question(
	@Json(name ="choices") var choices: List<String>?,
	@Json(name ="created") var created: String?,
	@Json(name ="description") var description: String?,
	@Json(name ="half_value") var halfValue: Boolean?,
	@Json(name ="id") var id: String?,
	@Json(name ="is_required") var isRequired: Boolean?,
	@Json(name ="last_modified") var lastModified: String?,
	@Json(name ="max_rating") var maxRating: Int?,
	@Json(name ="max_selected_answers") var maxSelectedAnswers: Int?,
	@Json(name ="max_text_input") var maxTextInput: Int?,
	@Json(name ="question_type") var questionType: String?,
	@Json(name ="show_other") var showOther: Boolean?,
	@Json(name ="sort_index") var sortIndex: Int?,
	@Json(name ="title") var title: String?,
	@Json(name ="answer") var answer: Survey2Answer?,
	@Json(name ="statistics") var statistics: Survey2Statistics?,
	@Json(name ="transformed_description") var transformedDescription: String?=null
) : Parcelable {
	/**
	 * Each argument consumes parcel values in sequence. In "if (parcel.readInt() == 0) null else
	 * parcel.readInt()", the first read is the presence flag, and the second read (the value)
	 * happens only when the flag is nonzero.
	 */
	constructor(parcel: Parcel) : this(
		parcel.createStringArrayList(),
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() == 0) null else parcel.readInt() != 0,
		parcel.readString(),
		if (parcel.readInt() == 0) null else parcel.readInt() != 0,
		parcel.readString(),
		if (parcel.readInt() == 0) null else parcel.readInt(),
		if (parcel.readInt() == 0) null else parcel.readInt(),
		if (parcel.readInt() == 0) null else parcel.readInt(),
		parcel.readString(),
		if (parcel.readInt() == 0) null else parcel.readInt() != 0,
		if (parcel.readInt() == 0) null else parcel.readInt(),
		parcel.readString(),
		if (parcel.readInt()!=0) Survey2Answer.createFromParcel(parcel) else null,
		if (parcel.readInt()!=0) (Survey2Statistics::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(parcel) as Survey2Statistics else null,
		parcel.readString()
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeStringList(choices)
		parcel.writeString(created)
		parcel.writeString(description)
		// For example, true writes 1 then 1, false writes 1 then 0, and null writes a single 0,
		// which the constructor turns back into null.
		if (halfValue==null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (halfValue!!) 1 else 0)
		}
		parcel.writeString(id)
		if (isRequired==null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (isRequired!!) 1 else 0)
		}
		parcel.writeString(lastModified)
		if (maxRating==null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(maxRating!!)
		}
		if (maxSelectedAnswers==null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(maxSelectedAnswers!!)
		}
		if (maxTextInput==null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(maxTextInput!!)
		}
		parcel.writeString(questionType)
		if (showOther==null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (showOther!!) 1 else 0)
		}
		if (sortIndex==null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(sortIndex!!)
		}
		parcel.writeString(title)
		// Nested objects must write exactly what their createFromParcel reads, or every later
		// field shifts.
		if (answer==null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			answer!!.writeToParcel(parcel, flags)
		}
		if (statistics==null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			statistics!!.writeToParcel(parcel, flags)
		}
		parcel.writeString(this.transformedDescription)
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Named CREATOR so Android finds it as the static CREATOR field.
	 */
	companion object CREATOR : Parcelable.Creator<Question> {
		override fun createFromParcel(parcel: Parcel): Question {
			return Question(parcel)
		}

		override fun newArray(size: Int): Array<Question?> {
			return arrayOfNulls(size)
		}
	}
}
