/*
 * Numbered item kinds; the codes skip numbers such as 7, 8 and 10, and a few types carry a Czech
 * display title.
 */
package cz.jalmevel.cityguide.constant

enum class ItemType(val value: Int) {
    NONE(0),
    DEFAULT(1),
    BUSINESS_CARD(2),
    SURVEY(3),
    DIRECT_ATTACHMENT(4),
    BUS_DEPART(5),
    BOOKING(6),
    QUIZZ(9),
    NABIDKA(11),
    POPTAVKA(12),
    DOBROVOLNICTVI(13),
    SBIRKA(14),

    DEFAULT_HIDDEN(21),
    BUSINESS_CARD_HIDDEN(22),
    BUSINESS_DIRECT_ATTACHMENT(24),

    DEFECT(99);

    val title: String?
        get() {
            // Only SBIRKA, NABIDKA, POPTAVKA and DOBROVOLNICTVI have a title; every other type
            // gives null.
            return when (this) {
                SBIRKA -> "Sbírka"
                NABIDKA -> "Nabídka"
                POPTAVKA -> "Poptávka"
                DOBROVOLNICTVI -> "Dobrovolnictví"
                else -> null
            }
        }
}
