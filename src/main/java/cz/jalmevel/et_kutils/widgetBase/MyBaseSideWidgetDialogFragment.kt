/*
 * Shows a list inside a dialog pinned to one screen edge, sliding in from that side, and dismisses
 * it when the user flings back toward that edge. Callers set the direction, width and height
 * before the dialog is created. onCreateDialog then inflates getLayout, attaches the layout
 * manager and adapter, and calls loadData. It builds the dialog through initDialog and feeds the
 * list's touch events to a gesture detector. After that it applies gravity, animation and size to
 * the window and the list.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext

open class MyBaseSideWidgetDialogFragment : MyBaseDynamicWidgetDialogFragment() {

    //direction
    enum class Direction { FROM_LEFT, FROM_RIGHT, FROM_TOP, FROM_BOTTOM }

    private val layout_ = R.layout.fragment_my_dynamic_base_dialog
    /**
     * Each dimension has three optional sources. In onCreateDialog they are applied in the order
     * percent, then pixels, then view type, so a later non-null one wins.
     */
    var widthPercent: Float? = null
    var heightPercent: Float? = null
    var widthPx: Int? = null
    var heightPx: Int? = null
    /**
     * These are assigned directly as the layout size, so a ViewGroup.LayoutParams constant such as
     * MATCH_PARENT can be passed here.
     */
    var widthViewType: Int? = null
    var heightViewType: Int? = null

    /**
     * A fling counts only when it travels more than this many pixels along an axis at more than
     * this many pixels per second on that axis.
     */
    val SWIPE_MIN_DISTANCE = 120
    val SWIPE_THRESHOLD_VELOCITY = 200
    var direction_: Direction = Direction.FROM_RIGHT


    fun setDirection(direction: Direction) {
        this.direction_ = direction
    }

    /**
     * Replaces all three width sources at once, so any source not passed becomes null again;
     * setHeight does the same for height.
     */
    fun setWidth(percent: Float? = null, pixels: Int? = null, viewType: Int? = null) {
        this.widthPercent = percent
        this.widthPx = pixels
        this.widthViewType = viewType
    }

    fun setHeight(percent: Float? = null, pixels: Int? = null, viewType: Int? = null) {
        this.heightPercent = percent
        this.heightPx = pixels
        this.heightViewType = viewType
    }

    open fun getLayout(): Int = layout_

    inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Only the first branch whose checks pass is evaluated, so horizontal movement is
            // tested before vertical. For example, a fling from x=400 to x=250 (150 > 120) at
            // velocityX -900 is a leftward swipe, and it dismisses only a FROM_LEFT dialog.
            if (e1.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (direction_ == Direction.FROM_LEFT) {
                    dialog?.dismiss()
                }
            } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (direction_ == Direction.FROM_RIGHT) {
                    dialog?.dismiss()
                }
            } else if (e1.y - e2.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                if (direction_ == Direction.FROM_TOP) {
                    dialog?.dismiss()
                }
            } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                if (direction_ == Direction.FROM_BOTTOM) {
                    dialog?.dismiss()
                }
            }

            // Returns the parent's result, so the fling is not reported as consumed.
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    /**
     * Built with the application context when the fragment object is constructed, so it exists
     * before the fragment is attached.
     */
    val detector = GestureDetectorCompat(
        appContext,
        RecyclerViewOnGestureListener()
    )

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()
        if (recyclerView?.parent == null) recyclerView = RecyclerView(context!!)
        else {
            recyclerView = null
            recyclerView = RecyclerView(context!!)
        }

        val recyclerLayout =
            activity!!.layoutInflater.inflate(this.getLayout(), null)

        // From here on the list is the view with id recyclerView inside getLayout(), so an
        // overriding layout must contain that id.
        recyclerView = recyclerLayout.findViewById(R.id.recyclerView)

        layoutManager = LinearLayoutManager(activity)

        // A new LinearLayoutManager is created each time but is attached only if the list has none
        // yet.
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }
        // An existing adapter is reused and loadData runs against it. It is attached only if the
        // list has no adapter yet.
        if (adapter == null) adapter = createAdapter()
        loadData()
        if (recyclerView?.adapter == null) recyclerView?.adapter = adapter


        val dialog = this.initDialog(recyclerLayout)

        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Passes every intercepted event to the detector for fling detection. It returns
                // false so the list still scrolls and handles its own touches.
                detector.onTouchEvent(e)

                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }
        })

        if (dialog?.window?.attributes != null) {
            val window = dialog.window
            var dialogLayoutParams = window?.attributes
            dialogLayoutParams?.let {
                // Gravity pins the window to the chosen edge; left and right dialogs are
                // top-aligned. The matching animation style below slides the window in from that
                // same side.
                when (direction_) {
                    Direction.FROM_RIGHT -> {
                        it.gravity = Gravity.TOP or Gravity.RIGHT
                    }
                    Direction.FROM_LEFT -> {
                        it.gravity = Gravity.TOP or Gravity.LEFT
                    }
                    Direction.FROM_TOP -> {
                        it.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    }
                    Direction.FROM_BOTTOM -> {
                        it.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    }
                }

                it.horizontalMargin = 0.0f
                it.verticalMargin = 0.0f

                when (direction_) {
                    Direction.FROM_RIGHT -> {
                        it.windowAnimations = R.style.RightLeftAnimation
                    }
                    Direction.FROM_LEFT -> {
                        it.windowAnimations = R.style.LeftRightAnimation
                    }
                    Direction.FROM_TOP -> {
                        it.windowAnimations = R.style.TopBottomAnimation
                    }
                    Direction.FROM_BOTTOM -> {
                        it.windowAnimations = R.style.BottomTopAnimation
                    }
                }
            }
        }

        //calculate layout params
        var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT


        // Example: widthPercent 0.8 on a 1080 px wide screen gives width 864. If widthPx is 600
        // the width becomes 600, and a widthViewType overrides both. With none set, WRAP_CONTENT
        // stays.
        widthPercent?.let {
            width = (resources.displayMetrics.widthPixels * it).toInt()
        }

        heightPercent?.let {
            height = (resources.displayMetrics.heightPixels * it).toInt()
        }

        widthPx?.let {
            width = it
        }

        heightPx?.let {
            height = it
        }

        widthViewType?.let {
            width = it
        }

        heightViewType?.let {
            height = it
        }


        // Sizes are written into the existing layout params of the list, and of its parent when
        // that parent is a LinearLayout. If those params are null, the size is not changed.
        recyclerView?.layoutParams?.height = height
        recyclerView?.layoutParams?.width = width

        (recyclerView?.parent as? LinearLayout)?.layoutParams?.height = height
        (recyclerView?.parent as? LinearLayout)?.layoutParams?.let { it.width = width }



        return dialog
    }

    override fun initDialog(layout: View): Dialog {
        // Wraps the inflated layout in an AlertDialog styled with SiderDialogTheme. Subclasses can
        // override this to build a different dialog around the same layout.
        val builder = AlertDialog.Builder(activity!!, R.style.SiderDialogTheme)
        builder.setView(layout)

        return builder.create()
    }


}
