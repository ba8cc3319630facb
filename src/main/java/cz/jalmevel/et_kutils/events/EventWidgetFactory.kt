/*
 * Builds the form widgets for editing an Event, one widget per factory method, each prefilled from
 * a field of the Event it is given. Every editing widget gets a delegate or lambda that writes the
 * user's changes straight back into that same Event object, so one Event instance is the mutable
 * state shared by the whole form. After the title, description, email and dates change, the
 * optional checkSendEnabled callback runs so the caller can re-check whether sending is allowed.
 * The send button only invokes the send lambda it is given. Most methods are open so a subclass
 * can restyle or replace single widgets; the email and phone builders are not.
 */
package cz.jalmevel.et_kutils.events

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.DateFromToWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IDateFromToWidgetDelegate
import java.util.Date

open class EventWidgetFactory {
    /**
     * Both the disabled and the enabled state map to black, so text color stays the same when a
     * field is disabled. One instance is shared by every EditTextWidget this factory builds, and a
     * subclass can override it.
     */
    open val colorStateListForEditable = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(
                Color.BLACK,
                Color.BLACK
            )
        )

    /**
     * The default background is resolved through appContext on each call. Title edits reach the
     * event through the title delegate, which also receives checkSendEnabled.
     */
    open fun getEventTitleWidget(event: Event, checkSendEnabled: (() -> Unit)?=null, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>{
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.event_name_kutils)
            editable = true
            textValue = event.title
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = EventWidgetFactoryTitleChangedDelegate(event, checkSendEnabled)
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            // Single-line fields use IME_ACTION_NEXT, so the keyboard action moves focus on to the
            // following field.
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }

    open fun getUrlWidget(event: Event, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = "Url"
            editable = true
            textValue = event.url
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = EventWidgetFactoryUrlChangedDelegate(event)
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }

    open fun getPlaceNoteWidget(event: Event, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.place_desc_kutils)
            textValue = event.placeNote
            colorStateList = colorStateListForEditable
            editable = true
            paddingBottomPx = getDp(0)
            textChangedDelegate = EventWidgetFactoryPlaceNoteChangedDelegate(event)
            validator = validator
            // The multi-line flag together with IME_ACTION_NONE lets the Enter key insert line
            // breaks instead of triggering an editor action.
            inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            imeOptionsEditText = EditorInfo.IME_ACTION_NONE
            bgColor = backroundColor
        }
    }

    open fun getDescriptionWidget(event: Event, checkSendEnabled: (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.event_desc_kutils)
            textValue = event.desc
            colorStateList = colorStateListForEditable
            editable = true
            paddingBottomPx = getDp(0)
            // Every change is written to event.desc whatever the valid flag says, so the event
            // always holds the latest text; the callback runs after the write and so sees the new
            // value.
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(text: String, valid: Boolean) {
                    event.desc = text
                    checkSendEnabled?.invoke()
                }
            }
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            imeOptionsEditText = EditorInfo.IME_ACTION_NONE
            bgColor = backroundColor
        }
    }

    /**
     * Not open, so subclasses cannot replace it; it is the only field here given a dedicated
     * validator.
     */
    fun getEmailWidget(event: Event, checkSendEnabled: (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.email_sender_kutils)
            editable = true
            textValue = event.email
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = EventWidgetFactoryEmailChangedDelegate(event, checkSendEnabled)
            validator = EventWidgetFactoryEmailValidator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }

    /**
     * Not open either; phone edits are stored through EventWidgetFactoryPhoneChangedDelegate.
     */
    fun getPhoneWidget(event: Event,backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.phone_kutils)
            editable = true
            textValue = event.phone
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = EventWidgetFactoryPhoneChangedDelegate(event)
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }

    open fun getCategoryWidget(event: Event, categories: Map<String, String>,backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextPickerWidget<String, String>().apply {
            title = appContext.getString(R.string.event_type_kutils)
            texts = categories
            paddingLeftPx = getDp(24)
            paddingRightPx = getDp(24)
            paddingTopPx = getDp(24)
            paddingBottomPx = getDp(0)
            // The picker passes a key to onSelected, and the event stores the mapped value, e.g.
            // with categories {"k1" to "Party"} selecting "k1" sets category to "Party"; a key
            // missing from the map sets it to null.
            val testToSelect = { s: String -> event.category = categories[s]}
            this.onSelected = testToSelect

            // When the event has no category, selectedItem is left at the widget's own default.
            if (event.category != null) {
                // index of the last category value equal to the event's category, "" if none
                this.selectedItem =
                        categories?.values?.foldIndexed("") { i: Int, acc: String, s: String ->
                            var result = acc
                            // The fold keeps overwriting the result, so with values ["Party",
                            // "Concert", "Party"] and category "Party" the result is "2", not "0".
                            if (event.category == s) {
                                result = i.toString()
                            }
                            result
                        }
            }

            bgColor = backroundColor
        }
    }

    /**
     * The list holds one widget per existing image path, in path order, followed by one trailing
     * add widget, so its size is the path count plus one and never below one.
     */
    open fun getPickerWidgets(event: Event, photoSelector:(Int)->Unit,photoChanged: (()->Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)) : ArrayList<ImagePickWidget>{
        val toReturn = ArrayList<ImagePickWidget>()
        event.imagePaths?.forEachIndexed { index, s->
            ImagePickWidget().apply {
                // Each widget captures its own index, so tapping the third image calls
                // photoSelector(2).
                this.btnOnClick = View.OnClickListener { photoSelector(index) }
                paddingBottomPx = getDp(0)
                // The delegate gets the index, so a change or delete on this widget affects only
                // that slot of the event's images.
                delegate = EventWidgetFactoryPhotoChangedAtIndexDelegate(photoChanged,event,index)
                showDelete = true
                imagePath = s
                bgColor = backroundColor
                toReturn.add(this)
            }
        }

        ImagePickWidget().apply {
            // toReturn.size is read when the button is clicked, after the trailing widget has been
            // added, so it equals the number of existing images: two paths give a list of three
            // and a call to photoSelector(2); null imagePaths give photoSelector(0).
            this.btnOnClick = View.OnClickListener {  photoSelector(toReturn.size-1) }
            paddingBottomPx = getDp(0)
            // The add slot has no image yet, so it offers no delete.
            showDelete = false
            delegate = EventWidgetFactoryPhotoAddedDelegate(photoChanged,event)
            bgColor = backroundColor
            toReturn.add(this)
        }

        return toReturn
    }

    open fun getSpaceWidget(backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return SpaceWidget().apply {
            // Draws a 1dp line inset 16dp on each side. The line is colored grayDelimiter through
            // backgroundColor, while the caller's color goes to the separate bgColor property.
            heightPx = getDp(1)
            marginLeftPx = getDp(16)
            marginRightPx = getDp(16)
            backgroundColor = appContext.getETColor(R.color.grayDelimiter)
            bgColor = backroundColor
        }
    }

    open fun getDateFromToWidget(event: Event, checkSendEnabled: (() -> Unit)?=null) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>{
        return DateFromToWidget().apply {
            delegate = object : IDateFromToWidgetDelegate {
                // Both dates are assigned even when null, so clearing one in the widget also
                // clears it on the event; the callback runs only after both are stored.
                override fun dateSet(dateFrom: Date?, dateTo: Date?) {
                    event.dateTo = dateTo
                    event.dateFrom = dateFrom
                    checkSendEnabled?.invoke()
                }
            }
        }
    }

    open fun getWhereWidget(event: Event, showLocationPicker: (()->Unit)? = null, showLocation: Boolean = false, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.where_kutils)
            // A null or whitespace-only place is shown as no text rather than as blanks.
            textValue = if (event.place.isNullOrBlank()) {
                null
            } else {
                event.place
            }
            paddingBottomPx = getDp(0)
            editable = true
            colorStateList = colorStateListForEditable
            clickable = true
            // No text-changed delegate is set, so this widget never writes event.place itself; a
            // click only runs showLocationPicker and does nothing when that is null.
            onClickListener = View.OnClickListener {
                showLocationPicker?.invoke()
            }
            bgColor = backroundColor
        }
    }

    open fun getSendButton(send: () -> Unit, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return RoundedButtonWidget().apply {
            fillColor =
                    appContext?.getThemeColor(R.attr.colorPrimary)
            textColor =
                    appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            widthPx = -1
            roundRadiusPx = getDp(30f)
            paddingBottomPx = getDp(24)

            // Each click calls send directly; the button does not check checkSendEnabled or any
            // other state itself.
            onClickListener = View.OnClickListener {
                send()
            }
            this.text = appContext.getString(R.string.send_kutils)
            this.bgColor = backroundColor
        }
    }
}
