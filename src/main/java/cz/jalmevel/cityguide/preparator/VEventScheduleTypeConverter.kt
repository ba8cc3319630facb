package cz.jalmevel.cityguide.preparator

/**
 * Room převodník uvedený v @TypeConverters databáze CityguideDatabase; žádný sloupec entit zatím jeho typ nepoužívá
 */
class VEventScheduleTypeConverter
