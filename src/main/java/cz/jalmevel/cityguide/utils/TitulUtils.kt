/*
 * Strips Czech and foreign title abbreviations and "ev. č." number fragments from text. `all`
 * joins the title lists in a fixed order, and `ignoreTituls` removes each entry as a plain
 * substring in that order.
 */
package cz.jalmevel.cityguide.utils

import kotlin.text.Regex

class TitulUtils {

    companion object {

        private val akademicke = listOf("Bc.", "BcA.", "Ing. arch.", "ing. arch.", "Ing.", "ing.", "MUDr.", "MDDr.", "MSDr.", "MVDr.", "MgA.", "Mgr.", "JUDr.", "RNDr.", "PharmDr.", "ThDr.", "ThLic.", "PhDr.", "PaedDr.", "RSDr.", "RCDr.", "RTDr.", "Dr.", "ak. arch.", "akad. arch.", "ak. mal.", "akad. mal.", "ak. soch.", "akad. soch.")
        private val akademicko_vedecke = listOf("Ph.D.", "Th.D.", "CSc.", "DrSc.", "Dr.", "DSc.")
        private val vedecko_pedagogicke = listOf("doc.", "prof.")
        private val dis = listOf("DiS.", "Dis.")
        private val zahranicni = listOf("BBA", "MBA", "BPA", "MPA", "B.Th.", "M.Th.", "B.A.", "M.A.", "BSc.", "MSc.", "BLaw", "LL.B.", "MLaw", "LL.M.", "MMed.", "M.D.", "Dipl.-Ing.", "EngD.")
        private val vojenske = listOf("voj.", "sv.", "svob.", "des.", "čet.", "rtn.", "rtm.", "nrtm.",
            "prap.", "nprap.", "št. prap,", "šprap.", "por.", "npor.", "kpt.", "mjr.", "pplk.", "plk.",
            "brig. gen.", "genmjr.", "genpor.", "arm. gen.", "pprap.", "ppor.", "genplk.")
        private val policejni = listOf("rtn.", "nstržm.", "pprap.", "prap.", "nprap.", "ppor.", "por.",
            "npor.", "kpt.", "mjr.", "pplk.", "plk.", "brig. gen.", "genmjr.", "genpor. ")

        /**
         * List order matters: "Ing. arch." comes before "Ing.", and "MUDr." before "Dr.", so
         * compound titles are removed whole. Titles that appear in several lists are no-ops after
         * their first removal.
         */
        val all = akademicke + akademicko_vedecke + vedecko_pedagogicke + dis + zahranicni + vojenske + policejni

        fun ignoreTituls(s: String): String {
            // Trimming happens before the removals, so spaces are left behind. For example, "prof.
            // Ing. Jan" loses "Ing." first and then "prof.", giving "  Jan".
            return all.fold(s.trim()) { i, s -> i.replace(s, "") }
        }

        fun ignoreEvidencniCislo(s: String): String {
            // Matches "ev", an optional dot, a space, "č", an optional dot, a space, then any
            // digits. For example, "Dům ev. č. 12" becomes "Dům ".
            val regex = Regex("ev\\.? č\\.? [0-9]*")
            return s.replace(regex, "")
        }

    }

}
