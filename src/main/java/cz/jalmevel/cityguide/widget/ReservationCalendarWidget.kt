/*
 * Draws a month calendar of reservation day states and lets the user pick a single day or a range
 * of days. The caller supplies states through dayStatesProvider, which takes a year and a
 * zero-based month and returns a map from day of month to DayState. The caller is told of picks
 * through onSelectionChanged. Binding wires the arrow buttons, loads the month's states and
 * renders; each arrow click runs moveMonth, which reloads states and drops a selection that became
 * invalid, then re-renders. Day clicks update the two selected dates and rebuild only the grid,
 * and the left arrow cannot go before the month current at construction.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import java.util.Calendar

class ReservationCalendarWidget: MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_reservation_calendar

    /**
     * Only FREE and PARTIALLY_OCCUPIED days can be picked or lie inside a selected range; the
     * other three are shown but not clickable.
     */
    enum class DayState {
        FREE,
        PARTIALLY_OCCUPIED,
        FULLY_OCCUPIED,
        CLOSED,
        DISABLED
    }

    /**
     * Snapshot handed to onSelectionChanged, where start is the first clicked day and end the
     * second, so end may precede start. The from and to fields give the same range in ascending
     * order: start day 20 and end day 12 of one month yield fromDay 12 and toDay 20. With no end,
     * from and to both equal the start.
     */
    data class Selection(
        val startYear: Int,
        val startMonth: Int,
        val startDay: Int,
        val endYear: Int? = null,
        val endMonth: Int? = null,
        val endDay: Int? = null
    ) {
        val year: Int = startYear
        val month: Int = startMonth
        private val hasEnd: Boolean = endYear != null && endMonth != null && endDay != null

        private val startDate = SelectedDate(startYear, startMonth, startDay)
        private val endDate = if (endYear != null && endMonth != null && endDay != null) {
            SelectedDate(endYear, endMonth, endDay)
        } else {
            startDate
        }

        val fromYear: Int = if (startDate <= endDate) startDate.year else endDate.year
        val fromMonth: Int = if (startDate <= endDate) startDate.month else endDate.month
        val fromDay: Int = if (startDate <= endDate) startDate.day else endDate.day
        val toYear: Int = if (startDate <= endDate) endDate.year else startDate.year
        val toMonth: Int = if (startDate <= endDate) endDate.month else startDate.month
        val toDay: Int = if (startDate <= endDate) endDate.day else startDate.day
    }

    /**
     * Day identity with a zero-based month; equality compares the three fields, while ordering
     * compares epoch millis.
     */
    private data class SelectedDate(val year: Int, val month: Int, val day: Int) : Comparable<SelectedDate> {
        fun timeInMillis(): Long =
            Calendar.getInstance().apply {
                // Clearing zeroes the time of day and other fields, so two equal dates always give
                // equal millis regardless of the current instant.
                clear()
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month)
                set(Calendar.DAY_OF_MONTH, day)
            }.timeInMillis

        override fun compareTo(other: SelectedDate): Int = timeInMillis().compareTo(other.timeInMillis())
    }

    /**
     * Displayed year and zero-based month, starting at the current ones and changed only by
     * moveMonth within this class.
     */
    var year: Int = Calendar.getInstance().get(Calendar.YEAR)
    var month: Int = Calendar.getInstance().get(Calendar.MONTH)
    /**
     * May run many times per interaction: once for the displayed month on each refresh, and once
     * per day for other months while a range is checked.
     */
    var dayStatesProvider: ((year: Int, month: Int) -> Map<Int, DayState>)? = null
    /**
     * Receives the current Selection after each day click, or null when refreshMonthData clears a
     * selection that became invalid.
     */
    var onSelectionChanged: ((Selection?) -> Unit)? = null
    /**
     * States of the displayed month by day number; a missing day renders as FREE and counts as
     * selectable in range checks.
     */
    var dayStates: Map<Int, DayState> = emptyMap()
    /**
     * Start is the first clicked day; end is set only by a second compatible click and may be
     * earlier than start.
     */
    private var selectedStartDate: SelectedDate? = null
    private var selectedEndDate: SelectedDate? = null
    /**
     * Lower bound for left arrow navigation; only its year and month are ever compared.
     */
    private val minDisplayedMonth = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1)
    }

    /**
     * Both arrows use one drawable, with the right one rotated by 180 degrees. Month data is
     * loaded before the first render, so the grid starts with provider states and an already
     * checked selection.
     */
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView
        super.bindDefault(holder)
        view.findViewById<ImageView>(R.id.reservationCalendarLeftImageView).setImageDrawable(getAppContext().getETDrawable(R.drawable.arrow_left, getAppContext().getThemeColor(R.attr.colorPrimary)))
        view.findViewById<ImageView>(R.id.reservationCalendarRightImageView).setImageDrawable(getAppContext().getETDrawable(R.drawable.arrow_left, getAppContext().getThemeColor(R.attr.colorPrimary)))
        view.findViewById<ImageView>(R.id.reservationCalendarRightImageView).rotation = 180f
        view.findViewById<ImageView>(R.id.reservationCalendarInfoIconImageView).setImageDrawable(
            getAppContext().getETDrawable(R.drawable.icon_info_00, getAppContext().getETColor(R.color.gray_darker))
        )
        view.findViewById<LinearLayout>(R.id.reservationCalendarInfoContainer).background = roundedBg(INFO_BG)

        // Each arrow changes the month first and then redraws the title, the arrow state and the
        // grid.
        view.findViewById<ImageView>(R.id.reservationCalendarLeftImageView).setOnClickListener {
            moveMonth(-1)
            renderCalendar(view)
        }
        view.findViewById<ImageView>(R.id.reservationCalendarRightImageView).setOnClickListener {
            moveMonth(1)
            renderCalendar(view)
        }

        refreshMonthData()
        renderCalendar(view)
    }

    /**
     * The left arrow is disabled and dimmed when the previous month would fall before
     * minDisplayedMonth.
     */
    private fun renderCalendar(root: View) {
        root.findViewById<TextView>(R.id.reservationCalendarTitleTextView).text = "${monthName(month)} $year"
        val canGoPrev = canGoToPreviousMonth()
        root.findViewById<ImageView>(R.id.reservationCalendarLeftImageView).apply {
            isEnabled = canGoPrev
            alpha = if (canGoPrev) 1f else 0.35f
        }

        val grid = root.findViewById<GridLayout>(R.id.reservationCalendarDaysGrid)
        buildCalendarGrid(grid)
    }

    /**
     * Rebuilds every cell from scratch, with leading blank views and then one cell per day,
     * filling the seven columns row by row.
     */
    private fun buildCalendarGrid(grid: GridLayout) {
        grid.removeAllViews()
        grid.columnCount = DAYS_IN_WEEK

        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Number of empty cells before the 1st, with weeks starting on Monday
        val startOffset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7

        // Calendar numbers Sunday as 1 and Monday as 2, so a month starting on Monday gives
        // (2+5)%7 = 0 blanks and one starting on Sunday gives (1+5)%7 = 6.
        repeat(startOffset) {
            grid.addView(View(grid.context), gridParams())
        }

        for (day in 1..daysInMonth) {
            grid.addView(createDayView(grid, day), gridParams())
        }
    }

    /**
     * Each cell is a vertical stack: the day number takes the remaining height through weight 1,
     * and a small state dot sits below it. A click updates the selection and rebuilds just this
     * grid, since the month and title stay the same.
     */
    private fun createDayView(grid: GridLayout, day: Int): View {
        val state = dayStates[day] ?: DayState.FREE
        val isSelected = isDaySelected(day)
        return LinearLayout(grid.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            isClickable = isSelectable(state)
            isFocusable = isSelectable(state)
            // Selected days, including every day inside a range, get a stroke on top of their
            // state color.
            background = dayBg(state, isSelected)
            contentDescription = "$day, ${accessibilityText(state)}"
            setPadding(0, 0, 0, 0)

            if (isSelectable(state)) {
                setOnClickListener {
                    updateSelection(day)
                    buildCalendarGrid(grid)
                }
            }

            addView(
                TextView(context).apply {
                    text = day.toString()
                    gravity = Gravity.CENTER
                    typeface = Typeface.DEFAULT_BOLD
                    textSize = 20f
                    setTextColor(textColor(state))
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                ).apply {
                    topMargin = 8.dpToPx()
                }
            )

            addView(
                dotView(context, state),
                LinearLayout.LayoutParams(
                    DOT_SIZE,
                    DOT_SIZE
                ).apply {
                    bottomMargin = 10.dpToPx()
                }
            )
        }
    }

    private fun dotView(context: Context, state: DayState): View = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(dotColor(state))
        }
    }

    /**
     * Width 0 with column weight 1 makes the seven cells of a row share the width equally, while
     * the height stays fixed.
     */
    private fun gridParams(): GridLayout.LayoutParams = GridLayout.LayoutParams().apply {
        width = 0
        height = 76.dpToPx()
        columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
        setMargins(4.dpToPx(), 4.dpToPx(), 4.dpToPx(), 4.dpToPx())
    }

    private fun dayBg(state: DayState, isSelected: Boolean): GradientDrawable = GradientDrawable().apply {
        cornerRadius = 16f.dpToPx()
        setColor(backgroundColor(state))
        if (isSelected) {
            setStroke(3.dpToPx(), SELECTED_STROKE)
        }
    }

    private fun roundedBg(color: Int): GradientDrawable = GradientDrawable().apply {
        cornerRadius = 14f.dpToPx()
        setColor(color)
    }

    /**
     * Works from the first day of the month, so adding months cannot spill into a later month, and
     * Calendar rolls the year: month 0 minus 1 becomes month 11 of the previous year. Moving back
     * past minDisplayedMonth leaves year and month unchanged and skips the reload.
     */
    private fun moveMonth(delta: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.add(Calendar.MONTH, delta)
        if (delta < 0 && isBeforeMinDisplayedMonth(calendar)) {
            return
        }
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        refreshMonthData()
    }

    /**
     * The old dayStates stay when there is no provider or it returns null. The selection is then
     * rechecked against the new data and cleared, with a null notification, if any of its days
     * became unselectable.
     */
    private fun refreshMonthData() {
        dayStatesProvider?.invoke(year, month)?.let { dayStates = it }
        if (!isSelectionValid()) {
            clearSelection(notify = true)
        }
    }

    /**
     * With no start or a finished range, the click starts a new selection, and clicking the start
     * again keeps a single day. If any day between start and click is unselectable, the click
     * restarts the selection there; otherwise it becomes the end. Example: with start on day 5 and
     * day 8 FULLY_OCCUPIED, a click on day 10 gives a new single selection on day 10. Listeners
     * are notified after every click.
     */
    private fun updateSelection(day: Int) {
        val clickedDate = SelectedDate(year, month, day)
        val startDate = selectedStartDate

        if (startDate == null || selectedEndDate != null) {
            selectedStartDate = clickedDate
            selectedEndDate = null
        } else if (startDate == clickedDate) {
            selectedEndDate = null
        } else if (hasUnavailableDaysBetween(startDate, clickedDate)) {
            selectedStartDate = clickedDate
            selectedEndDate = null
        } else {
            selectedEndDate = clickedDate
        }

        onSelectionChanged?.invoke(currentSelection())
    }

    private fun clearSelection(notify: Boolean) {
        selectedStartDate = null
        selectedEndDate = null
        if (notify) {
            onSelectionChanged?.invoke(null)
        }
    }

    /**
     * Returns null when there is no start; without an end, the Selection carries null end fields.
     */
    private fun currentSelection(): Selection? {
        val startDate = selectedStartDate ?: return null
        val endDate = selectedEndDate
        return Selection(
            startYear = startDate.year,
            startMonth = startDate.month,
            startDay = startDate.day,
            endYear = endDate?.year,
            endMonth = endDate?.month,
            endDay = endDate?.day
        )
    }

    /**
     * A missing start or end counts as valid. Each chosen date must still exist in its month and
     * must not map to an unselectable state, and no day of the range may be unselectable.
     */
    private fun isSelectionValid(): Boolean {
        val startDate = selectedStartDate ?: return true
        if (!isDateSelectionStillSelectable(startDate)) return false

        val endDate = selectedEndDate ?: return true
        if (!isDateSelectionStillSelectable(endDate)) return false

        return !hasUnavailableDaysBetween(startDate, endDate)
    }

    /**
     * Marks the start alone, or every day from the earlier to the later date inclusive, which may
     * span months.
     */
    private fun isDaySelected(day: Int): Boolean {
        val currentDate = SelectedDate(year, month, day)
        val startDate = selectedStartDate ?: return false
        val endDate = selectedEndDate

        if (endDate == null) {
            return currentDate == startDate
        }

        val fromDate = minOf(startDate, endDate)
        val toDate = maxOf(startDate, endDate)
        return currentDate in fromDate..toDate
    }

    /**
     * Walks day by day over the inclusive range in ascending order, so argument order does not
     * matter. Days with no known state count as available, and the first CLOSED, FULLY_OCCUPIED or
     * DISABLED day ends the walk with true.
     */
    private fun hasUnavailableDaysBetween(startDate: SelectedDate, endDate: SelectedDate): Boolean {
        val startCalendar = toCalendar(minOf(startDate, endDate))
        val endCalendar = toCalendar(maxOf(startDate, endDate))

        while (!startCalendar.after(endCalendar)) {
            val state = stateForDate(
                year = startCalendar.get(Calendar.YEAR),
                month = startCalendar.get(Calendar.MONTH),
                day = startCalendar.get(Calendar.DAY_OF_MONTH)
            )
            if (state?.let { !isSelectableState(it) } == true) {
                return true
            }
            startCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        return false
    }

    /**
     * Rejects a day beyond its month's length, such as day 31 in a 30-day month; a date with no
     * known state stays selectable.
     */
    private fun isDateSelectionStillSelectable(date: SelectedDate): Boolean {
        val maxDay = daysInMonth(date.year, date.month)
        if (date.day !in 1..maxDay) return false
        return stateForDate(date.year, date.month, date.day)?.let { isSelectableState(it) } ?: true
    }

    /**
     * The displayed month reads the cached dayStates; other months query the provider on every
     * call and yield null when there is none.
     */
    private fun stateForDate(year: Int, month: Int, day: Int): DayState? {
        if (year == this.year && month == this.month) {
            return dayStates[day]
        }

        return dayStatesProvider?.invoke(year, month)?.get(day)
    }

    private fun toCalendar(date: SelectedDate): Calendar = Calendar.getInstance().apply {
        clear()
        set(Calendar.YEAR, date.year)
        set(Calendar.MONTH, date.month)
        set(Calendar.DAY_OF_MONTH, date.day)
    }

    /**
     * Uses the same month arithmetic as moveMonth, but only to decide how the left arrow looks.
     */
    private fun canGoToPreviousMonth(): Boolean {
        val previousMonth = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, 1)
            add(Calendar.MONTH, -1)
        }
        return !isBeforeMinDisplayedMonth(previousMonth)
    }

    /**
     * Compares the year first, then the month, and ignores the day.
     */
    private fun isBeforeMinDisplayedMonth(calendar: Calendar): Boolean {
        val calendarYear = calendar.get(Calendar.YEAR)
        val minYear = minDisplayedMonth.get(Calendar.YEAR)
        val calendarMonth = calendar.get(Calendar.MONTH)
        val minMonth = minDisplayedMonth.get(Calendar.MONTH)
        return calendarYear < minYear || (calendarYear == minYear && calendarMonth < minMonth)
    }

    /**
     * Starting from day 1 makes getActualMaximum report the length of the requested month, such as
     * 29 for February in a leap year.
     */
    private fun daysInMonth(year: Int, month: Int): Int = Calendar.getInstance().apply {
        set(Calendar.YEAR, year)
        set(Calendar.MONTH, month)
        set(Calendar.DAY_OF_MONTH, 1)
    }.getActualMaximum(Calendar.DAY_OF_MONTH)

    private fun Int.dpToPx(): Int = getDp(this)

    private fun Float.dpToPx(): Float = getDp(this)

    /**
     * The month is zero-based; an index outside 0 to 11 gives an empty month part in the title.
     */
    private fun monthName(month: Int): String = MONTH_NAMES.getOrNull(month) ?: ""

    /**
     * Background, dot and text colors per state all come from the companion palette.
     */
    private fun backgroundColor(state: DayState): Int = when (state) {
        DayState.FREE -> FREE_BG
        DayState.PARTIALLY_OCCUPIED -> PARTIAL_BG
        DayState.FULLY_OCCUPIED -> FULL_BG
        DayState.CLOSED -> CLOSED_BG
        DayState.DISABLED -> DISABLED_BG
    }

    private fun dotColor(state: DayState): Int = when (state) {
        DayState.FREE -> FREE_DOT
        DayState.PARTIALLY_OCCUPIED -> PARTIAL_DOT
        DayState.FULLY_OCCUPIED -> FULL_DOT
        DayState.CLOSED -> CLOSED_DOT
        DayState.DISABLED -> DISABLED_DOT
    }

    /**
     * CLOSED and DISABLED days, which are never clickable, get the muted text color.
     */
    private fun textColor(state: DayState): Int = when (state) {
        DayState.FREE,
        DayState.PARTIALLY_OCCUPIED,
        DayState.FULLY_OCCUPIED -> TEXT_COLOR
        DayState.CLOSED,
        DayState.DISABLED -> DISABLED_TEXT
    }

    /**
     * isSelectable drives cell clickability and isSelectableState drives the range checks; both
     * accept only FREE and PARTIALLY_OCCUPIED.
     */
    private fun isSelectable(state: DayState): Boolean =
        state == DayState.FREE || state == DayState.PARTIALLY_OCCUPIED

    private fun isSelectableState(state: DayState): Boolean =
        state == DayState.FREE || state == DayState.PARTIALLY_OCCUPIED

    /**
     * Appended after the day number in each cell's content description.
     */
    private fun accessibilityText(state: DayState): String = when (state) {
        DayState.FREE -> getAppContext().getString(R.string.reservation_calendar_free)
        DayState.PARTIALLY_OCCUPIED -> getAppContext().getString(R.string.reservation_calendar_partially_occupied)
        DayState.FULLY_OCCUPIED -> getAppContext().getString(R.string.reservation_calendar_fully_occupied)
        DayState.CLOSED -> "Zavřeno"
        DayState.DISABLED -> getAppContext().getString(R.string.reservation_calendar_unavailable)
    }

    companion object {
        private const val DAYS_IN_WEEK = 7
        /**
         * Already in pixels, and used directly as both the width and the height of each dot.
         */
        private val DOT_SIZE = getDp(9)
        private val MONTH_NAMES = listOf(
            "Leden",
            "Únor",
            "Březen",
            "Duben",
            "Květen",
            "Červen",
            "Červenec",
            "Srpen",
            "Září",
            "Říjen",
            "Listopad",
            "Prosinec"
        )

        private val TEXT_COLOR = Color.parseColor("#232323")
        private val DISABLED_TEXT = Color.parseColor("#7E7E7E")

        private val FREE_BG = Color.parseColor("#DFF6E6")
        private val PARTIAL_BG = Color.parseColor("#FFF0DC")
        private val FULL_BG = Color.parseColor("#FDE3E3")
        private val CLOSED_BG = Color.parseColor("#C9CDD5")
        private val DISABLED_BG = Color.parseColor("#ECECF4")

        private val FREE_DOT = Color.parseColor("#2DBE5D")
        private val PARTIAL_DOT = Color.parseColor("#FB8C00")
        private val FULL_DOT = Color.parseColor("#E93030")
        private val CLOSED_DOT = Color.parseColor("#4B5563")
        private val DISABLED_DOT = Color.parseColor("#C9CDD5")
        private val SELECTED_STROKE = Color.parseColor("#008FD3")

        private val INFO_BG = Color.parseColor("#F0F0F6")
    }
}
