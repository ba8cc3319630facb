/*
 * Live data that decodes the stored defect-list JSON for a key, so observers see the list of
 * incomplete defects.
 */
package cz.jalmevel.et_kutils.defects

import android.content.SharedPreferences
import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceDefectListLiveData constructor(
    prefs: SharedPreferences,
    key: String,
    defValue: List<Defect>
) : SharedPreferenceLiveData<List<Defect>>(prefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: List<Defect>): List<Defect> {
        // Reads from DefectsPrefs.prefs, not from the constructor argument. Nothing stored, or a
        // null decode result, gives an empty list instead of defValue.
        val json = DefectsPrefs.prefs.getString(key, null)
        return DefectConvertors().defectsFromJson(json) ?: emptyList()
    }
}
