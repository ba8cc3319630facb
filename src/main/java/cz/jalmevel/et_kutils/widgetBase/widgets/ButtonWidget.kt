/*
 * Configures a button view from plain properties. The setter helpers turn text and drawable
 * colours into ints. bind copies text, colours, drawables, padding, height, typeface and enabled
 * state onto the inflated button, while bindDefault styles the outer item view. bind keeps the
 * button in buttonL so buttonEnable can later change the live view; before any bind only the field
 * changes, taking effect at the next bind.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import kotlinx.android.synthetic.main.widget_btn.view.*

@Deprecated(message = "radeji nepouzivat s vektorovymi obrazky to nefunguje dobre")
open class ButtonWidget(idStr: String? = null) : MyDynamicWidget<DynamicViewHolder>(id = -1L,idStr ?: ""){
    override val viewLayoutId: Int get() = R.layout.widget_btn

    var text: String = ""
    var buttonL: Button? = null
    var backgroundButtonColor: Int = appContext.getETColor(R.color.transparent)
    var backgroundColor: Int = appContext.getETColor(R.color.transparent)
    var widget: ButtonWidget? = null
    var textColorHex: String? = null
    var textColor: Int? = null
    var drawableLeftColorHex: String? = null
    var drawableLeftColorRes: Int? = null
    var drawableLeftColor: Int? = null
    var drawableRightColorHex: String? = null
    var drawableRightColor: Int? = null
    var drawableRightColorRes: Int? = null
    var drawableLeft: Int? = null
    var drawableRight: Int? = null
    var paddingDrawablePx: Int = 0
    var paddingButtonLeftPx: Int = 0
    var paddingButtonTopPx: Int = 0
    var paddingButtonRightPx: Int = 0
    var paddungButtonBottomPx: Int = 0
    var widthPx: Int = MATCH_PARENT
    var heightPx: Int = WRAP_CONTENT
    var minHeightPx: Int = 0.dp
    var gravity: Int = Gravity.LEFT
    var typeFace: Int = Typeface.BOLD
    var isEnable: Boolean = true


    // Uses Defaults for the background and for each padding side that is null, and copies the
    // accessibility settings to the item view.
    override fun bindDefault(holder: DynamicViewHolder) {
        holder.itemView.importantForAccessibility = importantForAccessibility

        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        holder.itemView.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingTop,
            paddingBottomPx ?: Defaults.paddingBottom
        )
        holder.itemView.contentDescription = accessibilityContentDescription
    }

    // An int colour wins, and the hex string is parsed only when the int is null, so passing both
    // keeps the int. An unparseable string makes Color.parseColor throw IllegalArgumentException.
    fun setTextColor(textColorHex: String? = null, textColor: Int? = null) {
        this.textColor = textColor
        this.textColorHex = textColorHex
        if (textColor == null && textColorHex != null) {
            this.textColor = Color.parseColor(textColorHex)
        }
    }


    // Resolves the left tint in order: explicit int, then a colour resource through ContextCompat,
    // then parsed hex. With all three null the tint becomes null, and the raw inputs are stored
    // next to the result.
    fun setDrawableLeftColor(
        drawableColorRes : Int? = null,
        drawableLeftColorHex: String? = null,
        drawableLeftColor: Int? = null
    ) {
        this.drawableLeftColor = drawableLeftColor
        this.drawableLeftColorRes = drawableColorRes
        this.drawableLeftColorHex = drawableLeftColorHex
        if (drawableLeftColor == null){
            this.drawableLeftColor = if (drawableColorRes != null){
                ContextCompat.getColor(appContext, drawableLeftColorRes!!)
            } else {
                if (drawableLeftColorHex != null){
                    Color.parseColor(drawableLeftColorHex)
                } else {
                    null
                }
            }
        }
    }

    // Same order as the left variant: int, then resource, then hex, else null.
    fun setDrawableRightColor(
        drawableColorRes : Int? = null,
        drawableRightColorHex: String? = null,
        drawableRightColor: Int? = null
    ) {
        this.drawableRightColor = drawableRightColor
        this.drawableRightColorHex = drawableRightColorHex
        this.drawableRightColorRes = drawableColorRes
        if (drawableRightColor == null){
            this.drawableRightColor = if (drawableColorRes != null){
                ContextCompat.getColor(appContext, drawableRightColorRes!!)
            } else {
                if (drawableRightColorHex != null){
                    Color.parseColor(drawableRightColorHex)
                } else {
                    null
                }
            }
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        widget = this
        val view = holder.itemView

        view.setBackgroundColor(backgroundColor)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The text is read as HTML, so tags such as <b> style it and a literal < must be
            // escaped; API 24 and later pass the legacy mode flag.
            view.button.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            view.button.text = Html.fromHtml(text)
        }
        view.button.compoundDrawablePadding = paddingDrawablePx
        // Applied only when set; otherwise the button keeps the colour the view already has.
        textColor?.let {
            view.button.setTextColor(it)
        }
        // Must be assigned before buttonEnable, which acts on buttonL.
        buttonL = view.button
        buttonEnable(isEnable)
        view.button.gravity = gravity
        // Clicks go to the button alone, and any listener on the outer view is cleared.
        view.setOnClickListener(null)
        view.button.setOnClickListener(onClickListener)
        view.button.setBackgroundColor(backgroundButtonColor)
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.context,view.button,drawableLeft,drawableLeftColor,drawableRight,drawableRightColor)
        // The cast requires the button's parent in widget_btn to be a FrameLayout; only the height
        // is taken from the properties here.
        view.button.layoutParams = (view.button.layoutParams as FrameLayout.LayoutParams).apply {
            height = heightPx
        }
        view.button.setPadding(paddingButtonLeftPx, paddingButtonTopPx, paddingButtonRightPx, paddungButtonBottomPx)
        // Derives a typeface from the current one with the typeFace style, for example
        // Typeface.BOLD.
        view.button.typeface = Typeface.create(view.button.typeface, typeFace)
        view.button.minimumHeight = minHeightPx
    }

    // Depends only on the enabled state, giving "true" or "false"; changing text or colours leaves
    // it the same.
    override fun getHash(): String {
        return "$isEnable"
    }

    fun buttonEnable(enable: Boolean) {
        this.isEnable =enable
        buttonL?.isEnabled = enable
        // Disabled buttons are drawn at a quarter of full opacity.
        if (isEnable) {
            buttonL?.alpha = 1.0f
        } else {
            buttonL?.alpha = 0.25f
        }
    }
}
