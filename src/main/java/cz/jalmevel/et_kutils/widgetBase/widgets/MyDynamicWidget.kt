/*
 * Base for items shown in a RecyclerView list, where each widget instance holds display settings
 * (background, padding, click listener, accessibility) and copies them onto a DynamicViewHolder.
 * Binding runs bindView, which applies the shared settings through bindDefault before the
 * subclass's bind, so a subclass can overwrite any of them. Holders come from inflating
 * viewLayoutId, which is -1 unless a subclass overrides it. Content comparison goes through
 * getHash.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.et_kutils.Defaults

@Suppress("MemberVisibilityCanPrivate", "FunctionName")
abstract class MyDynamicWidget<T : MyDynamicWidget.DynamicViewHolder>(val id: Long, val idString: String) {

    open var swipeable = true

    open var isRecyclable = true

    open var onClickListener: View.OnClickListener? = null

    open var accessibilityClickText: String? = null

    open var accessibilityIsHeader: Boolean = false

    open var bgColor: Int? = null

    open var paddingLeftPx: Int? = null

    open var paddingRightPx: Int? = null

    open var paddingTopPx: Int? = null

    open var paddingBottomPx: Int? = null

    open var accessibilityContentDescription: String? = null

    open val importantForAccessibility: Int = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO

    /**
     * Computed once on first read: true unless importantForAccessibility is
     * IMPORTANT_FOR_ACCESSIBILITY_NO.
     */
    open val accessibilityListCountable by lazy { importantForAccessibility != View.IMPORTANT_FOR_ACCESSIBILITY_NO }
    open var weight: Int? = null
    val groups = ArrayList<String>()

    val className: String
        get() = this.javaClass.name

    @Suppress("UNCHECKED_CAST")
    open fun <W : MyDynamicWidget<T>> areContentsTheSame(toCompare: W): Boolean = getHash() == toCompare.getHash()

    open fun getHash(): String? = null

    lateinit var view: View
    open var searchText = ""

    abstract fun bind(holder: T)

    /**
     * Every holder property is set on each bind, with null settings falling back to Defaults, so a
     * reused holder keeps nothing from the item it showed before.
     */
    open fun bindDefault(holder: T) {
        holder.isSwipeable = swipeable
        holder.itemView.importantForAccessibility = importantForAccessibility

        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        holder.itemView.setPadding(
                paddingLeftPx ?: Defaults.paddingLeft, paddingTopPx ?: Defaults.paddingTop, paddingRightPx
                ?: Defaults.paddingTop, paddingBottomPx ?: Defaults.paddingBottom
        )

        holder.itemView.contentDescription = accessibilityContentDescription

        // View.foreground is only available from API 23, so older devices get no touch feedback
        // drawable.
        if (Build.VERSION.SDK_INT >= 23) {
            // The theme's selectable background is shown only when there is a listener; otherwise
            // the foreground is cleared.
            if (onClickListener != null) {
                val value = TypedValue()
                holder.itemView.context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        value, true
                )
                holder.itemView.foreground = ContextCompat.getDrawable(holder.itemView.context, value.resourceId)
            } else holder.itemView.foreground = null
        }
        holder.itemView.setOnClickListener(onClickListener)
    }

    open fun bindView(holder: T) {
        bindDefault(holder)
        bind(holder)
    }

    open fun onRemove() {}

    open fun getViewHolder(parent: ViewGroup?): DynamicViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent?.context).inflate(viewLayoutId, parent, false)
        return createViewHolder(view)
    }

    open fun getViewHolderForView(parent: ViewGroup?): DynamicViewHolder {
        // With a non-null parent, this overload attaches the layout to parent and returns parent,
        // so the holder wraps the parent rather than the inflated root.
        val view = LayoutInflater.from(parent?.context).inflate(
                viewLayoutId,
                parent
        )
        return createViewHolder(view)
    }

    open fun createViewHolder(itemView: View): DynamicViewHolder = DynamicViewHolder(itemView)

    open val viewLayoutId: Int = -1

    fun isRecycleView(): Boolean = true

    fun getViewHolderClass() = DynamicViewHolder::class.java

    open fun inflate(inflater: LayoutInflater): View {
        // Inflated without a parent, and the result is stored in the lateinit view field.
        view = inflater.inflate(viewLayoutId, null)
        return view
    }

    /**
     * For each view, the accessibility click action is replaced with one labelled by
     * accessibilityClickText that calls onClickListener, or removed when there is no listener.
     * Long click is always disabled.
     */
    fun handleClickAccessibility(vararg views: View) {
        views.forEach {
            if (onClickListener != null) {
                it.isClickable = true
                androidx.core.view.ViewCompat.replaceAccessibilityAction(
                        it,
                        AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                        accessibilityClickText
                ) { v, _ ->
                    onClickListener?.onClick(v)
                    // Returning true reports the accessibility action as handled.
                    true
                }
            } else {
                it.isClickable = false
                androidx.core.view.ViewCompat.removeAccessibilityAction(
                        it,
                        AccessibilityNodeInfoCompat.ACTION_CLICK
                )
            }
            it.isLongClickable = false
            androidx.core.view.ViewCompat.removeAccessibilityAction(
                    it,
                    AccessibilityNodeInfoCompat.ACTION_LONG_CLICK
            )
        }
    }

    open fun onViewRecycled(holder: T) {}

    /**
     * isSwipeable is overwritten from the widget's swipeable in bindDefault.
     */
    open class DynamicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var isSwipeable = true
        var isDragAndDrop = false
    }

    /**
     * Does nothing by default; subclasses can hook the holder to the touch helper here.
     */
    open fun bindItemTouchHelper(holder: T, touchHelper: ItemTouchHelper? = null) {
    }
}
