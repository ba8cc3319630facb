package cz.jalmevel.cityguide.filters

import java.util.Locale

//FILTER Stuff
val LOCALE = Locale("cs", "CZ")
