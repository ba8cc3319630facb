/*
 * Drives a reservation form for one item. It reads the item's booking attribute into the ids that
 * every request sends, fetches the bookable days, and then builds a form for name, email, phone,
 * date and time. Control starts in showData, which fetches the days and calls itself again once
 * they arrive. A date picker offers only those days, and picking one loads that day's terms into a
 * hidden time picker. Edits go to viewModel.booking through delegate objects, and checkSendEnabled
 * turns the send button on or off from booking.isAllSetAndValid(). Sending posts the booking, then
 * shows either a confirmation dialog that leaves the screen or an error toast.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toPlainTextRequestBody
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.util.Calendar
import java.util.Date
import java.util.TreeMap
import timber.log.Timber

class BookingFragment : BaseDynamicWidgetFragmentV2(false) {
    private var sendButtonWidget: RoundedButtonWidget? = null
    /**
     * The item's guid, sent as the last part of every request; it is 0 when the item has none.
     */
    private var attributeItem: Long = 0
    private var requiredTextInfo: TextWidget = TextWidget().apply {
        text = appContext.getString(R.string.missing_mandatory_items)
    }
    /**
     * Null means the days have not been fetched yet, and showData uses this to choose between
     * fetching and building the form. A successful fetch that returns no days leaves an empty,
     * non-null list, so showData will not fetch again.
     */
    private var loadedDays: List<String>? = null
    /**
     * Terms for the most recently picked day; they are used only to fill the time picker.
     */
    private var loadedTerms: List<String>? = null
    private var selectTimeWidget: TextPickerWidget<String, String>? = null
    private var cinnostId: Long = 0
    /**
     * Starts at 0L and stays 0 for a one-part booking value. It becomes null only when the first
     * part of a two-part value is not a number, and then requests pass a null body in its place.
     */
    private var poboId: Long? = 0L
    private var item: ItemFull? = null

    /**
     * The toolbar title is the item's title, or the reservation string when there is no item. The
     * bottom navigation is hidden.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            mainActivity.showToolbar(
                title = sectionTitle
            )
            mainActivity.supportActionBar?.title = item?.title
                ?: appContext.getString(R.string.reservation)
            mainActivity.handleBottomNavigation(false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // A malformed argument is swallowed here, for example a one-part booking value that is not
        // a number, which makes toLong throw. The ids keep their defaults, and the assignments
        // after the throw, including attributeItem, are skipped.
        try {
            val mBundle = arguments
            if (mBundle != null) {
                val itemReserved = mBundle.getSerializable("BUNDLE_ITEM")

                if (itemReserved != null) {
                    item = itemReserved as? ItemFull
                    // booking attribute value is either "poboId_cinnostId" or a plain cinnostId
                    val bookingAttr =
                        item?.attributes?.firstOrNull {
                            it.type == AttributeType.BOOKING.value
                        }?.value?.split("_")

                    // Example: "12_345" splits into two parts, giving poboId 12 and cinnostId 345.
                    // "345" gives one part, so cinnostId is 345 and poboId stays 0. A missing
                    // attribute makes bookingAttr null, so cinnostId becomes 0. "abc_7" gives
                    // poboId null and cinnostId 7.
                    if (bookingAttr.isNullOrEmpty() || bookingAttr.size <= 1) {
                        cinnostId =
                            item?.attributes?.firstOrNull { it.type == AttributeType.BOOKING.value }?.value?.toLong()
                                ?: 0
                    } else {
                        poboId = bookingAttr[0].toLongOrNull()
                        cinnostId = bookingAttr[1].toLongOrNull() ?: 0
                    }

                    attributeItem = item?.guid ?: 0
                }
            }
        } catch (ignored: Exception) {
        }

        // Runs after the ids are parsed, so anything the base does here already sees them.
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Skipped when the fragment is detached. The OK button leaves the screen through a back press.
     */
    private fun showInformationDialog() {
        if (activity == null) {
            return
        }

        AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.booking_confirmation_text))
            .setTitle(R.string.booking_confirmation_title)
            .setPositiveButton(R.string.booking_confirmation_ok) { _, _ ->
                activity?.onBackPressed()
            }
            .create().show()
    }

    /**
     * The loading indicator stays up until onDaysLoaded hides it. observeOnce delivers a single
     * response.
     */
    private fun getDays() {
        w.showLoading()

        CityguideClient.instance.getBookingDates(
            RC.reservation.daysUrl(),
            cinnostId.toPlainTextRequestBody(),
            poboId?.toPlainTextRequestBody(),
            attributeItem.toPlainTextRequestBody()
        ).observeOnce {
            onDaysLoaded(it)
        }
    }

    private fun onDaysLoaded(response: ApiResponse<CityguidePreparatorResponse>) {
        if (response is ApiSuccessResponse) {
            val loadedBookingDays = response.body?.entities?.attribute?.filter {
                it.type == AttributeType.BOOKING_DAY.value
            }

            // Attributes with a null value are dropped, so a response of only null values still
            // counts as empty below.
            loadedDays = loadedBookingDays?.mapNotNull {
                it.value
            }

            // With no free days, a message widget replaces the list and the form is never built.
            if (loadedDays.isNullOrEmpty()) {
                w.adapter?.let { adapter ->
                    adapter.updateData(MyDynamicWidgetListModel().apply {
                        this.add(NoDataWidget().apply {
                            text = "Bohužel nejsou volné termíny pro rezervaci."
                        })
                    })
                }
            } else {
                // loadedDays is now non-null, so this call builds the form instead of fetching
                // again.
                showData()
            }
        } else if (response is ApiErrorResponse) {
            if (response.isNetworkUnavailable) {
                w.adapter?.let { adapter ->
                    adapter.updateData(MyDynamicWidgetListModel().apply {
                        this.add(NoDataWidget().apply {
                            text = getString(R.string.error_no_internet_general)
                        })
                    })
                }
                // Only a network failure shows a message and registers for a refresh. Other errors
                // are only logged and leave the list as it was.
                registerRefreshObserver()
            } else {
                Timber.i("Booking: not success")
            }
        } else {
            Timber.i("Booking: not success 2")
        }

        // Reached on every branch, so loading is hidden whatever the outcome.
        w.hideLoading()
    }

    /**
     * The picked day is sent in the FMT_DD_M_YYYY form, the same form send uses.
     */
    private fun getTerms(date: Date) {
        w.showLoading()

        CityguideClient.instance.getBookingTerms(
            RC.reservation.termsUrl(),
            cinnostId.toPlainTextRequestBody(),
            poboId?.toPlainTextRequestBody(),
            date.toString(FormatterUtils.FMT_DD_M_YYYY)
                .toPlainTextRequestBody(),
            attributeItem.toPlainTextRequestBody()
        ).observeOnce {
            onTermsLoaded(it)
        }
    }

    private fun onTermsLoaded(response: ApiResponse<CityguidePreparatorResponse>?) {
        // Loading is hidden before the result is checked, so a failed call leaves the time picker
        // exactly as it was.
        w.hideLoading()

        if (response is ApiSuccessResponse) {
            val loadedBookingTerms = response.body?.entities?.attribute?.filter {
                it.type == AttributeType.BOOKING_TERM.value
            }

            loadedTerms = loadedBookingTerms?.mapNotNull {
                it.value
            }

            selectTimeWidget?.let { widget ->
                val map = TreeMap<String, String>()
                loadedTerms?.forEach {
                    map[it] = it
                }

                widget.texts = map
                widget.isHidden = false
                w.adapter?.updateWidget(widget)
            }
        }
    }

    /**
     * Finds the widget's position in the adapter's model and notifies that single row, without
     * replacing the widget.
     */
    private fun updateWidget(widget: MyDynamicWidget<*>) {
        w.adapter?.model?.items?.indexOf(widget)?.let { index ->
            w.adapter?.notifyItemChanged(index)
        }
    }

    private fun send() {
        w.showLoading()
        val booking = viewModel.booking

        CityguideClient.instance.sendBooking(
            RC.reservation.sendUrl(),
            cinnostId.toPlainTextRequestBody(),
            poboId?.toPlainTextRequestBody(),
            booking.name.toPlainTextRequestBody(),
            booking.email.toPlainTextRequestBody(),
            if (!RC.reservation.phoneRequired && booking.phone.isBlank()) {
                null
            } else {
                booking.phone.toPlainTextRequestBody()
            },
            booking.date.toString(FormatterUtils.FMT_DD_M_YYYY)
                .toPlainTextRequestBody(),
            booking.time.toPlainTextRequestBody(),
            attributeItem.toPlainTextRequestBody()
        ).observeOnce {
            onSendResponse(it)
        }
    }

    private fun onSendResponse(response: ApiResponse<CityguidePreparatorResponse>) {
        w.hideLoading()

        if (response is ApiSuccessResponse) {
            showInformationDialog()
        } else if (response is ApiErrorResponse) {
            // Dev and debug builds show the raw error code and message; other builds show a
            // generic text.
            val errorMessage = if (DevPrefs.isDevOrDebug()) {
                "${response.errorCode}: ${response.errorMessage}"
            } else {
                appContext.getString(R.string.processing_error)
            }

            Toast.makeText(
                appContext,
                errorMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Internal, so code outside this class, such as the delegates, can call it after each edit.
     */
    internal fun checkSendEnabled() {
        // The button exists only after showData has built the form, so calls made earlier do
        // nothing.
        if (sendButtonWidget == null) {
            return
        }

        val currentSetting = sendButtonWidget?.isEnable == true
        val shouldSetTo = viewModel.booking.isAllSetAndValid()

        // The adapter is touched only when the state actually changes, which avoids redrawing on
        // every keystroke.
        if (currentSetting != shouldSetTo) {
            sendButtonWidget?.isEnable = shouldSetTo
            w.adapter?.updateWidget(sendButtonWidget!!)
        }
    }

    override fun showData() {
        // Guards against an asynchronous response arriving after the fragment has been removed.
        if (!isAdded) {
            return
        }

        if (loadedDays == null) {
            getDays()
            return
        }

        val booking = viewModel.booking
        val model = MyDynamicWidgetListModel()

        // Every call rebuilds all widgets, so selectTimeWidget and sendButtonWidget are rebound to
        // the new instances below.
        w.adapter?.model?.clear()

        // date reservation
        model.add(TextWidget().apply {
            gravity = Gravity.LEFT
            linespacingMultiplier = 1.15f
            paddingTopPx = getDp(12)
            paddingBottomPx = getDp(0)
            textSize = getDp(16).toFloat()
            textColor = appContext.getThemeColor(R.attr.subtitleText)
            text = appContext.getString(R.string.date_reservation_first)
        })

        // name
        model.add(
            W.getEditTextWidget(
                appContext.getString(R.string.name),
                booking.name, InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                EditorInfo.IME_ACTION_NEXT,
                BookingFragmentNameChangedDelegate(booking, this@BookingFragment))
                .apply {
                    required = true
                }
        )

        // email
        model.add(W.getEditTextWidget(
            appContext.getString(R.string.email),
            booking.email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            EditorInfo.IME_ACTION_NEXT,
            BookingFragmentEmailChangedDelegate(booking, this@BookingFragment),
            BookingFragmentEmailValidator)
            .apply {
                required = true
            })

        // phone
        model.add(W.getEditTextWidget(
            appContext.getString(R.string.phone) +
                    if (RC.reservation.phoneRequired) "" else " (${appContext.getString(R.string.optional)})",
            booking.phone, InputType.TYPE_CLASS_PHONE,
            EditorInfo.IME_ACTION_DONE,
            BookingFragmentPhoneChangedDelegate(booking, this@BookingFragment),
            BookingFragmentPhoneValidator)
            .apply {
                required = true
            })

        // date and time of reservation
        model.add(TextWidget().apply {
            gravity = Gravity.LEFT
            paddingTopPx = getDp(24)
            paddingBottomPx = getDp(0)
            textSize = getDp(20).toFloat()
            textColor = appContext.getETColor(R.color.black)
            text = appContext.getString(R.string.date_and_time_of_reservation)
        })

        // Shows booking.date in FMT_DD_M_YYYY. Tapping it opens the picker, which is the only path
        // in this class that changes the date.
        val dateWidget = W.getEditTextWidget(
            appContext.getString(R.string.date),
            booking.date.toString(FormatterUtils.FMT_DD_M_YYYY)).apply {
            this.required = true
        }
        dateWidget.clickable = true
        dateWidget.buttonClickText = getString(R.string.access_booking_choose_day)
        dateWidget.onClickListener = View.OnClickListener { v -> showDatePicker(booking, dateWidget, v) }
        model.add(dateWidget)

        selectTimeWidget = TextPickerWidget<String, String>().apply {
            title = appContext.getString(R.string.time)
            paddingTopPx = getDp(32)
            paddingLeftPx = getDp(16)
            paddingRightPx = getDp(16)
            paddingBottomPx = getDp(0)
            onSelected = BookingFragmentOnTimeSelected(booking, this@BookingFragment)
            // Stays hidden until onTermsLoaded fills it for a picked day.
            isHidden = true
        }

        model.add(selectTimeWidget!!)

        sendButtonWidget = W.getBookingSendButton {
            send()
        }
        model.add(sendButtonWidget!!)
        w.adapter?.updateData(model)
    }

    /**
     * The picker opens on today's date.
     */
    private fun showDatePicker(booking: Booking, dateWidget: EditTextWidget, v: View) {
        val now = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog.newInstance(
            { _, year, monthOfYear, dayOfMonth ->
                onDatePicked(
                    booking,
                    dateWidget,
                    year,
                    monthOfYear,
                    dayOfMonth
                )
            },
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.setAccentColor(
            appContext.getThemeColor(
                R.attr.primaryEtColor
            )
        )
        // Days arrive in FMT_YYYY_MM_DD, unlike the FMT_DD_M_YYYY used in requests. When
        // loadedDays is null, an empty array is passed.
        datePickerDialog.setSelectableDays(
            loadedDays?.map { loadedDay ->
                Calendar.getInstance().apply {
                    time = loadedDay.toDate(FormatterUtils.FMT_YYYY_MM_DD)
                }
            }?.toTypedArray() ?: arrayOf()
        )
        datePickerDialog.show(requireFragmentManager(), null)
    }

    private fun onDatePicked(
        booking: Booking,
        dateWidget: EditTextWidget,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        val calendar = Calendar.getInstance()
        // The picker's month goes straight to Calendar, which counts months from zero, so 2 means
        // March. Time of day is zeroed to midnight.
        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        getTerms(calendar.time)
        booking.date = calendar.time
        // Any time chosen earlier belonged to the previous day, so it is cleared. The
        // checkSendEnabled call that follows then sees the booking as incomplete and turns the
        // button off until a new time is picked.
        booking.time = ""
        selectTimeWidget?.selectedItem = null
        checkSendEnabled()
        dateWidget.textValue = calendar.time.toString(FormatterUtils.FMT_DD_M_YYYY)
        updateWidget(dateWidget)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Stores the item under the "BUNDLE_ITEM" key that onActivityCreated reads. A fragment
         * created without this has no ids, and every request sends 0.
         */
        fun newInstance(item: ItemFull): BookingFragment {
            val fragment = BookingFragment()

            val bundle = Bundle()
            bundle.putSerializable("BUNDLE_ITEM", item)
            fragment.arguments = bundle

            return fragment
        }
    }
}
