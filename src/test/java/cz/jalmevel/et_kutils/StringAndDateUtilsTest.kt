/*
 * Plain JUnit checks of string and Date extension functions, run without Robolectric.
 */
package cz.jalmevel.et_kutils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class StringAndDateUtilsTest {

    @Test
    fun normalizingDropsDiacriticsAndPunctuation() {
        // normalize drops the marks, the space and the exclamation mark; removeNonSpacingMarks
        // drops only the marks.
        assertEquals("Zlutouckykun", "Žluťoučký kůň!".normalize())
        assertEquals("Zlutoucky kun", "Žluťoučký kůň".removeNonSpacingMarks())
        assertNull("  ".notBlank())
        assertEquals("a b c", "abc".spaceAfterChar())
    }

    @Test
    fun dayComparisonsIgnoreTimeOfDay() {
        val morning = Calendar.getInstance().apply { set(2026, 0, 10, 8, 0, 0) }.time
        val evening = Calendar.getInstance().apply { set(2026, 0, 10, 20, 0, 0) }.time
        val nextDay = Calendar.getInstance().apply { set(2026, 0, 11, 1, 0, 0) }.time
        assertTrue(morning.isSameDay(evening))
        assertFalse(morning.isSameDay(nextDay))
        // With the extra argument 1, dates one calendar day apart also pass.
        assertTrue(morning.isSameDay(nextDay, 1))
        assertTrue(nextDay.isAfter(evening))
        assertTrue(morning.addXdays(1).isSameDay(nextDay))
        // getStartOfDay moves 20:00 back to hour 0 of the same day.
        assertEquals(0, Calendar.getInstance().apply { time = evening.getStartOfDay() }.get(Calendar.HOUR_OF_DAY))
    }
}
