/*
 * Reserves space above section-start items in getItemOffsets, then in onDrawOver paints one shared
 * header view once for each section boundary visible on screen. The header view is inflated and
 * measured lazily on the first draw and kept in headerView, so every drawn header is the same
 * view, rebound just before each drawHeader call. SectionCallback tells which adapter positions
 * start a section and gives their titles; for a custom layout it also fills the view itself.
 */
package cz.jalmevel.et_kutils.widgetBase.decorators

import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.et_kutils.R

/**
 * Draws section headers over a RecyclerView; when sticky is set, the header does not scroll above the top edge.
 *
 * Without customLayoutId the default header layout is used and its text is set from getSectionHeader.
 * With customLayoutId that layout is inflated and filled through SectionCallback.setHeaderView.
 */
class RecyclerSectionItemDecoration(private val headerOffset: Int, private val sticky: Boolean, private val sectionCallback: SectionCallback,private val customLayoutId:Int?=null) : RecyclerView.ItemDecoration() {

    private var headerView: View? = null
    private var header: TextView? = null

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a view being
        // removed, and isSection receives that value unchanged.
        val pos = parent.getChildAdapterPosition(view)
        if (sectionCallback.isSection(pos)) {
            outRect.top = headerOffset
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // Inflated and measured only once, so later draws reuse the size taken from the parent at
        // the first draw.
        if (headerView == null) {
            headerView = inflateHeaderView(parent)
            header = headerView!!.findViewById<TextView>(R.id.list_item_section_text)
            fixLayoutSize(headerView!!, parent)
        }
        if(customLayoutId!=null){
            var previousHeader: CharSequence = ""
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                val title = sectionCallback.getSectionHeader(position)
                // setHeaderView must run before drawHeader because one view serves every header. A
                // header is drawn at a section start or where the title differs from the previous
                // visible child, so the topmost child normally draws its own section's header.
                if (sectionCallback.isSection(position) || previousHeader != title) {
                    sectionCallback.setHeaderView(headerView!!,position)
                    drawHeader(c, child, headerView!!)
                    previousHeader = title
                }
            }
        }
        else {
            var previousHeader: CharSequence = ""
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                val title = sectionCallback.getSectionHeader(position)
                header!!.text = title
                if (previousHeader != title || sectionCallback.isSection(position)) {
                    drawHeader(c, child, headerView!!)
                    previousHeader = title
                }
            }
        }
    }
    private fun inflateHeaderView(parent: RecyclerView): View {
        return  if(customLayoutId!=null){
            LayoutInflater.from(parent.context)
                    .inflate(customLayoutId, parent, false)
        }else {
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycler_section_header, parent, false)
        }
    }

    private fun drawHeader(c: Canvas, child: View, headerView: View) {
        // save and restore keep the translation from affecting later drawing on the same canvas.
        c.save()
        if (sticky) {
            // Puts the header's bottom edge at the child's top: child.top 120 and height 48 give y
            // 72; with sticky, child.top 20 gives max(0, -28) = 0, which pins the header to the
            // top edge.
            c.translate(0f, Math.max(0f, child.top.toFloat() - headerView.height))
        } else {
            c.translate(0f, child.top.toFloat() - headerView.height)
        }
        headerView.draw(c)
        c.restore()
    }

    /**
     * The header is never attached to the RecyclerView, so layout gives it no size; it is measured
     * to the parent's width less padding, with unbounded height so it wraps its content, then laid
     * out at the origin.
     */
    private fun fixLayoutSize(view: View, parent: ViewGroup) {

        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.paddingLeft + parent.paddingRight,
                view.layoutParams.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.paddingTop + parent.paddingBottom,
                view.layoutParams.height)

        view.measure(childWidth, childHeight)

        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * isSection and getSectionHeader are called for every visible child on every draw;
     * setHeaderView is called only when customLayoutId is set.
     */
    interface SectionCallback {

        fun isSection(position: Int): Boolean

        fun getSectionHeader(position: Int): CharSequence

        fun setHeaderView(headerView: View,position:Int)
    }
}
