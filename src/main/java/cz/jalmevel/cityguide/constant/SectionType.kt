/*
 * Numbered section kinds; declaration order differs from value order, so ordinal cannot stand in
 * for value.
 */
package cz.jalmevel.cityguide.constant

enum class SectionType(val value: Int) {
    DASHBOARD(1),
    DASHBOARD_HIDDEN(21),
    SUBSECTION_HIDDEN(24),

    HEADER(2),
    SUBSECTION(4),
    MAP(3),
    TABBAR(5),
    ROOT_PROTRAVEL(6),
    ACTIONBAR(7);

}
