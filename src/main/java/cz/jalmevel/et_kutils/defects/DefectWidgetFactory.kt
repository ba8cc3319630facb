package cz.jalmevel.et_kutils.defects

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

import java.util.TreeMap

/**
 * třida pro vytváření widgetů
 */
open class DefectWidgetFactory{
    /**
     * Both the disabled and the enabled state map to black, so a field that is not editable keeps
     * the same text colour as an editable one.
     */
    open val colorStateListForEditable = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled)
        ),
        intArrayOf(
            Color.BLACK,
            Color.BLACK
        ))

    /**
     * metoda pro získání widgetu s defektem do listu (jeho předpoled s obrázkem a textem)
     * @param defect - daný defekt
     * @param function - funkce pro stisk tohoto widgetu
     * @param backroundColor - barva podkladu tohot widgetu
     * @param swipeable - pokud je true, je defekt swipeovatelný
     * @return dynamic widget se správnou komponentou
     */
    open fun getDefectListWidget(defect: Defect, function: () -> Unit, backroundColor: Int = appContext.getETColor(R.color.transparent), swipeable:Boolean = true): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
    {
        // A missing defect id becomes the empty string. All four paddings are zeroed so the list
        // row sets its own spacing.
        val widget = DefectWidget(-1L, defect.id ?: "").apply {
            titleText = defect.title?:""
            subtitleText = defect.subtitle
            thumbnailUrl = defect.imagePath
            thumbnailPath = defect.thumbnailPath
            this.paddingLeftPx = 0
            this.paddingRightPx = 0
            this.paddingTopPx = 0
            this.paddingBottomPx = 0
            this.swipeable = swipeable
            bgColor = backroundColor
            onClickListener = View.OnClickListener {function()}
        }

        // A null title was turned into "" above, so this covers both null and whitespace-only
        // titles. Such rows get a fixed accessibility description instead of an empty one.
        if (widget.titleText.isBlank())
            widget.accessibilityContentDescription = appContext.getString(R.string.access_defect_noname)

        return widget
    }

    /**
    * metoda pro získání widgetu, která se zobrazí, když seznam nemá žádný defekt
    * @param iconRes - resource na obrázek
    * @param text - text
    * @param function - funkce na stisk widgetu
    * @param backroundColor - barva podkladu
    * @return dynamic widget, kterému daný widget odpovídá
    */
    open fun getNoDefectsWidget(iconRes: Int? = null, text: String = appContext.getString(R.string.empty_defects_kutils), function: () -> Unit, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // Every call uses the same fixed string id for this widget.
        return NoDefectsWidget("NO_DEFECTS_WIDGET").apply{
            this.text = text
            this.iconRes = iconRes
            onClickListener = View.OnClickListener { function() }
            bgColor = backroundColor
        }
    }

    /**
     * metoda pro získání widgetu, který zobrazuje title defektu
     * @param defect - daný defekt
     * @param checkSendEnabled - funkce pro kontrolu odesílatelnosti
    * @param backroundColor - barva podkladu widgetu
    * @return dynamic widget s editext komponentou
    */
    open fun getDefectTitleWidget(defect: Defect, checkSendEnabled : (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply{
            hint = appContext.getString(R.string.defect_name_kutils)
            editable = defect.editable
            textValue = defect.title
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable

            // The delegate holds the defect and the checkSendEnabled callback. Title edits go
            // through it, so the send state can be rechecked after each change.
            textChangedDelegate = DefectWidgetFactoryTitleChangedDelegate(defect, checkSendEnabled)
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            // IME_ACTION_NEXT makes the keyboard action move focus to the next field instead of
            // finishing input.
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }

    /**
    * metoda pro získání widgetu, který zobrazuje popis defektu
    * @param defect - daný defekt
    * @param checkSendEnabled - funkce pro kontrolu odesílatelnosti
    * @param backroundColor - barva podkladu widgetu
    * @return dynamic widget s editext komponentou
    */
    open fun getDefectDescriptionWidget(defect: Defect, checkSendEnabled : (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.defect_desc_kutils)
            textValue = defect.desc
            colorStateList = colorStateListForEditable
            editable = defect.editable
            paddingBottomPx = getDp(0)

            textChangedDelegate = DefectWidgetFactoryDescriptionChangedDelegate(defect, checkSendEnabled)
            validator = validator
            // The multi-line flag with IME_ACTION_NONE lets Enter insert line breaks in the
            // description rather than trigger an editor action.
            inputTypeEditText = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE
            imeOptionsEditText = EditorInfo.IME_ACTION_NONE
            bgColor = backroundColor
        }
    }

    /**
    * metoda pro získání widgetu, který zobrazuje kategorii defektu
    * @param defect - daný defekt
    * @param backroundColor - barva podkladu widgetu
    * @return dynamic widget s editext komponentou
    */
    open fun getCategoryTextWidget(defect: Defect, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // No text change delegate is set, so edits made in this field are not passed to any
        // delegate by this factory.
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.defect_type_kutils)
            editable = defect.editable
            colorStateList = colorStateListForEditable
            textValue = defect.category
            paddingBottomPx = getDp(0)
            bgColor = backroundColor
        }
    }

    /**
    * metoda pro získání widgetu, který zobrazuje list kategorií, ze kterých lze vybírat
    * @param defect - daný defekt
    * @param categories - list kategorií, ze kterého se dělá výběr
    * @param backroundColor - barva podkladu widgetu
    * @return dynamic widget s komponentou pro výběr textu
    */
    open fun getCategoryWidget(defect: Defect, categories: TreeMap<String, String>, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // The selectable texts are copied into a fresh TreeMap, so entries keep the natural order
        // of their keys, and later changes to the caller's map do not reach the picker's texts.
        // onSelected still gets the caller's original map.
        val tree = TreeMap<String, String>()
        for(item in categories.entries){
            tree[item.key] = item.value
        }
        return TextPickerWidget<String, String>().apply {
            title = appContext.getString(R.string.defect_type_kutils)
            texts = tree
            paddingLeftPx = getDp(24)
            paddingRightPx = getDp(24)
            paddingBottomPx = getDp(0)
            onSelected = DefectWidgetFactoryOnCategorySelected(defect, categories)
            // A null category leaves selectedItem unset. If no value matches, selectedItem becomes
            // the empty string. The selection is the position, as a string, of the last matching
            // value in categories.values, counted in key order. For example, {"a" -> "Road", "b"
            // -> "Light"} with category "Light" selects "1".
            if (defect.category != null) {
                var i = 0
                var selected = ""
                for(name in categories?.values?: listOf<String>()){
                    if(defect.category == name)
                        selected = "$i"

                    i++
                }
                selectedItem = selected
            }
            bgColor = backroundColor
        }
    }

    /**
    * metoda pro získání widgetu, který odděluje dvě komponenty mezerou
    * @param backroundColor - barva podkladu widgetu
    * @return dynamic widget
    */
    open fun getSpaceWidget(backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // This is a 1 dp line inset 16 dp on each side. backgroundColor is always the delimiter
        // grey, while bgColor takes the passed colour.
        return SpaceWidget().apply {
            heightPx = getDp(1)
            marginLeftPx = getDp(16)
            marginRightPx = getDp(16)
            backgroundColor = appContext.getETColor(R.color.grayDelimiter)
            bgColor = backroundColor
        }
    }

    /**
    * metoda pro získání widgetu, který zobrazuje, kdy se to stalo
    * @param defect - daný defekt
    * @param backroundColor - barva podkladu widgetu
    * @return dynamic widget s editext komponentou
    */
    open fun getWhenWidget(defect: Defect, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint =  appContext.getString(R.string.when_kutils)
            editable = defect.editable
            textValue = defect.time
            colorStateList = colorStateListForEditable
            paddingBottomPx = getDp(0)
            // This later assignment overrides the defect.editable set above, so the time field is
            // always read-only.
            editable = false
            bgColor = backroundColor
        }
    }

    /**
    * metoda pro získání widgetu, který zobrazuje místo, kde se to stalo
    * @param defect - daný defekt
    * @param showLocation - pokud jde defekt editovat, na této property nezáleží; jinak povoluje kliknutí na widget
    * @param backroundColor - barva podkladu widgetu
    * @param showLocationPicker - delegate volaný po kliknutí na widget
    * @return dynamic widget s editext komponentou
    */
    open fun getWhereWidget(defect: Defect, showLocationPicker: (() -> Unit)? = null, showLocation:Boolean = false, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        val widget = EditTextWidget().apply {
            hint = appContext.getString(R.string.where_kutils)
            // A blank or whitespace-only address is passed on as null, the same as a missing one.
            textValue = if (defect.address == null || defect.address!!.isBlank()) null else defect.address
            paddingBottomPx = getDp(0)
            editable = defect.editable
            colorStateList = colorStateListForEditable
            clickable = true

            // The click listener is attached only when the defect is editable or showLocation is
            // true. Otherwise it is null. A null showLocationPicker makes the click do nothing.
            onClickListener = (
                if (defect.editable || showLocation)
                    View.OnClickListener { showLocationPicker?.invoke() }
                else null)
            bgColor = backroundColor
            buttonClickText = appContext.getString(R.string.access_defect_where)
        }

        return widget
    }

    /**
     * metoda pro získání widgetu, který reprezentuje tlačítko pro odeslíní defektu
     * @param send - delegate pro samotné odeslání
     * @param backroundColor - barva podkladu widgetu
     * @return dynamic widget s komponentou buttonu
     */
    open fun getSendButton(send: () -> Unit, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // The button fills the parent width at a fixed 50 dp height. The send callback runs on
        // every click, and nothing here checks whether sending is currently allowed.
        return RoundedButtonWidget().apply {
            fillColor = appContext.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            roundRadiusPx = getDp(30f)
            paddingBottomPx = getDp(24)
            onClickListener = View.OnClickListener { send() }
            text = appContext.getString(R.string.send_kutils)
            bgColor = backroundColor
        }
    }

    /**
     * metoda pro získání widgetu, který reprezentuje velkozýjový název
     * @param title - daný název
     * @param backroundColorRes - reosurce na barvu podkladu widgetu
     * @return dynamic widget s komponentou textového pole
     */
    open fun getBigTitleWidget(title : String, backroundColorRes: Int = R.color.transparent) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // Unlike most methods here, this one takes a colour resource id, not a resolved colour.
        // The id is resolved when the widget is built.
        return TextWidget().apply {
            textColor = appContext.getETColor(R.color.black)
            typeface = 1
            text = title
            backgroundColor = appContext.getETColor(backroundColorRes)
        }
    }

    /**
     * metoda pro získání widgetu, který reprezentuje malýýýý popisek ke komentáři
     * @param title - daný popisek
     * @param backroundColorRes - reosurce na barvu podkladu widgetu
     * @return dynamic widget s komponentou textového pole
     */
    open fun getSmallTitleWidget(title : String, backroundColorRes: Int = R.color.transparent) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextWidget().apply {
            text = title
            textSize = getDp(12f)
            textColor = appContext.getETColor(R.color.gray_title)
            paddingTopPx = getDp(4)
            paddingLeftPx = getDp(28)
            paddingRightPx = getDp(28)
            paddingBottomPx = 0
            backgroundColor = appContext.getETColor(backroundColorRes)
        }
    }

    /**
     * metoda pro získání widgetu, který reprezentuje celý komentář
     * @param text - text komentáře
     * @param backroundColorRes - resource na barvu podkladu widgetu
     * @return dynamic widget s komponentou textového pole
     */
    open fun getCommentTextWidget(text: String, backroundColorRes: Int = R.color.transparent) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextWidget().apply {
            this.text = text
            paddingTopPx = 0
            paddingBottomPx = getDp(8)
            paddingLeftPx = getDp(28)
            paddingRightPx = getDp(28)
            textColor = appContext.getETColor(R.color.black)
            backgroundColor = appContext.getETColor(backroundColorRes)
        }
    }

    /**
    * metoda pro získání widgetů komentářů vyjádření uživatele
    * @param defect - daný defekt
    * @param backroundColorRes - barva podkladu widgetu
    * @return list dynamic widgetů s komentáři uživatele
    */
    open fun getCommentsWidget(defect: Defect, backroundColorRes: Int = R.color.transparent) : List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
        val list = arrayListOf<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

        // The header is added only when there is at least one comment. A null or empty list yields
        // an empty result.
        if (defect.comments != null && defect.comments!!.isNotEmpty()) {
            val bigTitleWidget = getBigTitleWidget(appContext.getString(R.string.comments_kutils) + ":", backroundColorRes)
            // These paddings override the ones set inside getBigTitleWidget, for this header only.
            bigTitleWidget.paddingBottomPx = getDp(4)
            bigTitleWidget.paddingLeftPx = getDp(16)
            bigTitleWidget.paddingRightPx = getDp(16)
            list.add(bigTitleWidget)
        }

        // Each comment adds two widgets: its date line, then its text. Null date or text becomes
        // "". For example, three comments give 1 + 3 × 2 = 7 widgets.
        defect.comments?.forEach {
            list.add(getSmallTitleWidget(it.dateText ?: "", backroundColorRes))
            list.add(getCommentTextWidget(it.text ?: "", backroundColorRes))
        }

        return list
    }

    /**
     * metoda pro získání widgetu, který reprezentuje prostor pro zobrazení nahrané fotografie
     * @param defect - daný defekt
     * @param checkSendEnabled - funkce pro kontrolu odesílatelnosti
     * @param backroundColor - barva podkladu widgetu
     * @return dynamic widget s komponentou imagepickeru
     */
    open fun getPickerWidget(defect: Defect,photoSelector : ()-> Unit, checkSendEnabled : (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return ImagePickWidget().apply {
            // The photo button gets a listener only for editable defects. Otherwise btnOnClick is
            // null.
            btnOnClick = if(defect.editable) View.OnClickListener { photoSelector() } else null
            paddingBottomPx = getDp(0)
            // The photo change delegate holds the defect and checkSendEnabled, so a picked or
            // removed image can update the send state.
            delegate = DefectWidgetFactoryPhotoChangedDelegate(defect, checkSendEnabled)
            imagePath = defect.imagePath
            bgColor = backroundColor
        }
    }

    /**
     * metoda pro získání widgetu, který reprezentuje email uživatele
     * @param defect - daný defekt
     * @param checkSendEnabled - funkce pro kontrolu odesílatelnosti
     * @param backroundColor - barva podkladu widgetu
     * @return dynamic widget s komponentou textedit komponentou
     */
    fun getDefectEmailWidget(defect: Defect, checkSendEnabled : (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.email_sender_kutils)
            editable = defect.editable
            textValue = defect.email
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable

            textChangedDelegate = DefectWidgetFactoryEmailChangedDelegate(defect, checkSendEnabled)
            // Only the email field sets a dedicated validator object.
            validator = DefectWidgetFactoryEmailValidator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }
}
