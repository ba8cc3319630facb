/*
 * Reads settings from a section's control list. The filter control's second-level options become a
 * category map, the slug control's value becomes the slug, and the default-item-type control's
 * value is parsed into an ItemType. Each lookup uses the first control of the matching type. When
 * the section, control or value is missing, the result falls back to an empty map, "?" or
 * ItemType.DEFAULT.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.preparator.Option

class SectionControlUtils {
   companion object {
      fun extractCategories(section: SectionBrief?): HashMap<String, String> {
         if (section == null) return HashMap()
         val control: ControlFull? = section.controls?.firstOrNull { it.type == ControlType.FILTER.value }
         val options: List<Option> = control?.options ?: return HashMap()
         // Each option value maps to itself; options without a value are dropped and duplicates
         // collapse into one entry.
         return HashMap(
            options.filter { it.type == OptionType.SECOND_LEVEL_FILTER.value }
               .mapNotNull {
                  val value = it.value ?: return@mapNotNull null
                  Pair(value, value)
               }
               .toMap()
         )
      }
      fun extractSlug(section: SectionBrief?): String {
         return section?.controls?.firstOrNull { it.type == ControlType.SECTION_SLUG.value }?.value ?: "?"
      }
      fun extractDefaultItemType(section: SectionBrief?): ItemType {
         val defaultTypeValue: Int? = section?.controls
            ?.firstOrNull { it.type == ControlType.DEFAULT_ITEM_TYPE.value }?.value?.toIntOrNull()
         // A non-numeric value such as "abc" gives null from toIntOrNull and so ItemType.DEFAULT,
         // as does a number no ItemType carries.
         return ItemType.values().firstOrNull { it.value == defaultTypeValue } ?: ItemType.DEFAULT
      }
   }
}
