/*
 * Loads the promo-code attributes from the database on the IO dispatcher and appends them to the
 * given list model. It adds a header first, then one rounded button per attribute that has a
 * value. The header is added only when at least one attribute exists.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.utils.etDimen
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SettingsFragmentAddPromoCodes(
    private val model: MyDynamicWidgetListModel,
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            App.database.attributeDao()
                .getAttributesByType(AttributeType.PROMO_CODE.value).also { if (it.isNotEmpty()) {
                    W.baseTextWidget(appContext.getString(R.string.promo)).apply {
                        textSize = etDimen(R.dimen.text_big)
                        // Marks the title as a heading so screen readers can move between sections
                        // by it.
                        accessibilityIsHeader = true
                    }.run { model.add(this) }

                for (attr in it) {
                    attr.attributeItem.run {

                        // Attributes with a null value get no button. The click opens the detail
                        // of that attribute's item and does nothing if the fragment has no
                        // navigator.
                        attr.value?.let { value ->
                            W.roundedButton(value) { fragment.navigator?.navigateToDetail(null, attr.attributeItem) }.run { model.add(this) }
                        }

                    }
                }
            } }
        }
    }
}
