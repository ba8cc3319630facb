/*
 * Maps short container codes to waste-container types and gives each type its display resources:
 * icon, background color, text color, name and description. Strings and drawables are resolved
 * through the global appContext on every call, and colors are parsed from hex strings each time.
 * getTypeByStr turns an incoming code into a type and falls back to Others for anything it does
 * not recognise.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.drawable.Drawable
import androidx.core.graphics.toColorInt
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable

/**
 * value is the short code that getTypeByStr compares against, exactly and case-sensitively.
 */
enum class ContainerType(val value: String) {
    GlassClear("sc"),
    GlassColor("sb"),
    Plastic("u"),
    Tetrapak("nk"),
    Paper("p"),
    PaperTetrapak("pnk"),
    PlasticMetal("pm"),
    PlasticTetrapakMetal("ptm"),
    Others("o"),
    PlasticTetrapak("u1"),
    Metal("k"),
    Textil("t"),
    /**
     * Oil carries the same code "o" as Others, so the two cannot be told apart by value alone.
     */
    Oil("o"),
    Elektro("el"),
    Bio("b"),
    Gastro("f");

    /**
     * Each type's drawable is requested together with that type's text color. Several combined
     * types reuse a single icon: PlasticTetrapak uses the plastic icon, PlasticTetrapakMetal the
     * plastic-metal icon, and PaperTetrapak the paper icon.
     */
    fun getIcon(): Drawable? {
        return when (this) {
            GlassClear -> appContext.getETDrawable(R.drawable.container_sc, getTextColor())
            GlassColor -> appContext.getETDrawable(R.drawable.container_sb, getTextColor())
            Plastic -> appContext.getETDrawable(R.drawable.container_u, getTextColor())
            PlasticTetrapak -> appContext.getETDrawable(R.drawable.container_u, getTextColor())
            PlasticMetal -> appContext.getETDrawable(R.drawable.container_pm, getTextColor())
            PlasticTetrapakMetal -> appContext.getETDrawable(R.drawable.container_pm, getTextColor())
            Tetrapak -> appContext.getETDrawable(R.drawable.container_nk, getTextColor())
            Paper -> appContext.getETDrawable(R.drawable.container_p, getTextColor())
            PaperTetrapak -> appContext.getETDrawable(R.drawable.container_p, getTextColor())
            Metal -> appContext.getETDrawable(R.drawable.container_k, getTextColor())
            Textil -> appContext.getETDrawable(R.drawable.container_t, getTextColor())
            Oil -> appContext.getETDrawable(R.drawable.container_o, getTextColor())
            Elektro -> appContext.getETDrawable(R.drawable.container_el, getTextColor())
            Bio -> appContext.getETDrawable(R.drawable.container_b, getTextColor())
            Gastro -> appContext.getETDrawable(R.drawable.container_f, getTextColor())
            // Others has no icon, so callers must handle a null result.
            Others -> null
        }
    }

    /**
     * toColorInt parses the hex string on each call. All four plastic variants share one color,
     * and both paper variants share another.
     */
    fun getColor(): Int {
        return when (this) {
            GlassClear -> "#e8e8e8".toColorInt()
            GlassColor -> "#009115".toColorInt()
            Plastic -> "#ffc700".toColorInt()
            PlasticTetrapak -> "#ffc700".toColorInt()
            PlasticMetal -> "#ffc700".toColorInt()
            PlasticTetrapakMetal -> "#ffc700".toColorInt()
            Tetrapak -> "#fc8300".toColorInt()
            Paper -> "#006fbe".toColorInt()
            PaperTetrapak -> "#006fbe".toColorInt()
            Metal -> "#8b8b8b".toColorInt()
            Textil -> "#760fcb".toColorInt()
            Oil -> "#452313".toColorInt()
            Elektro -> "#eb002a".toColorInt()
            Bio -> "#8b4726".toColorInt()
            Gastro -> "#eb9534".toColorInt()
            Others -> "#ffffff".toColorInt()
        }
    }

    /**
     * Clear glass and the four plastic variants use one text color; every other type, Others
     * included, uses the second one.
     */
    fun getTextColor(): Int {
        return when (this) {
            GlassClear -> "#222222".toColorInt()
            Plastic, PlasticTetrapak, PlasticMetal, PlasticTetrapakMetal -> "#222222".toColorInt()
            else -> "#ffffff".toColorInt()
        }
    }

    /**
     * Each branch returns a localized string from the current app context. PlasticTetrapakMetal
     * and PlasticTetrapak resolve to the same name resource, as do Paper and PaperTetrapak.
     */
    fun getName(): String {
        return when (this){
            GlassClear -> appContext.getString(R.string.glass_clear_name)
            GlassColor -> appContext.getString(R.string.glass_color_name)
            Plastic -> appContext.getString(R.string.plastic_name)
            PlasticTetrapak -> appContext.getString(R.string.plastic_tetrapak_name)
            PlasticMetal -> appContext.getString(R.string.plastic_metal_name)
            PlasticTetrapakMetal -> appContext.getString(R.string.plastic_tetrapak_name)
            Tetrapak -> appContext.getString(R.string.tetrapak_name)
            Paper -> appContext.getString(R.string.paper_name)
            PaperTetrapak -> appContext.getString(R.string.paper_name)
            Metal -> appContext.getString(R.string.metal_name)
            Textil -> appContext.getString(R.string.textil_name)
            Oil -> appContext.getString(R.string.oil_name)
            Elektro -> appContext.getString(R.string.elektro_name)
            Bio -> appContext.getString(R.string.bio_name)
            Gastro -> appContext.getString(R.string.gastro_name)
            Others -> appContext.getString(R.string.other_name)
            else -> appContext.getString(R.string.other_name)
        }
    }

    /**
     * Unlike getName, every combined type here has its own text resource. The exception is Others,
     * which reuses its name string as its text.
     */
    fun getText(): String {
        return when (this){
            GlassClear -> appContext.getString(R.string.glass_clear_text)
            GlassColor -> appContext.getString(R.string.glass_color_text)
            Plastic -> appContext.getString(R.string.plastic_text)
            PlasticTetrapak -> appContext.getString(R.string.plastic_tetrapak_text)
            PlasticMetal -> appContext.getString(R.string.plastic_metal_text)
            PlasticTetrapakMetal -> appContext.getString(R.string.plastic_tetrapak_metal_text)
            Tetrapak -> appContext.getString(R.string.tetrapak_text)
            Paper -> appContext.getString(R.string.paper_text)
            PaperTetrapak -> appContext.getString(R.string.paper_tetrapak_text)
            Metal -> appContext.getString(R.string.metal_text)
            Textil -> appContext.getString(R.string.textil_text)
            Oil -> appContext.getString(R.string.oil_text)
            Elektro -> appContext.getString(R.string.elektro_text)
            Bio -> appContext.getString(R.string.bio_text)
            Gastro -> appContext.getString(R.string.gastro_text)
            Others -> appContext.getString(R.string.other_name)
            else -> appContext.getString(R.string.other_name)
        }
    }

    companion object {
        /**
         * Codes are checked in a fixed order with exact string equality, and the first match wins.
         * Others is never tested directly; it is only the result for a code that matches nothing.
         */
        fun getTypeByStr(value: String): ContainerType {
            return if (value == GlassClear.value) {
                GlassClear
            } else if (value == GlassColor.value) {
                GlassColor
            } else if (value == Plastic.value) {
                Plastic
            } else if (value == Tetrapak.value) {
                Tetrapak
            } else if (value == Paper.value) {
                Paper
            } else if (value == PlasticTetrapak.value) {
                PlasticTetrapak
            } else if (value == PlasticTetrapakMetal.value) {
                PlasticTetrapakMetal
            } else if (value == PaperTetrapak.value) {
                PaperTetrapak
            } else if (value == PlasticMetal.value) {
                PlasticMetal
            } else if (value == Metal.value) {
                Metal
            } else if (value == Textil.value) {
                Textil
            } else if (value == Oil.value) {
                // The code "o" reaches this branch, so getTypeByStr("o") returns Oil rather than
                // Others.
                Oil
            } else if (value == Elektro.value) {
                Elektro
            } else if (value == Bio.value) {
                Bio
            } else if (value == Gastro.value) {
                Gastro
            } else {
                Others
            }
        }
    }
}
