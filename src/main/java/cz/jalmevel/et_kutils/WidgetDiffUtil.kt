/*
 * Two DiffUtil callbacks that compare old and new lists of dynamic widgets for a RecyclerView
 * update. DiffIdStrCallback identifies items by idString and EmployeeDiffCallback by id. Both
 * treat contents as equal when getHash() matches, and fall back to the identity comparison when
 * either hash is null. Neither supplies its own change payload, so the base class's default is
 * returned.
 */
package cz.jalmevel.et_kutils

import androidx.annotation.Nullable
import androidx.recyclerview.widget.DiffUtil
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class WidgetDiffUtil {

    class DiffIdStrCallback(private val mOldEmployeeList: List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>,private val mNewEmployeeList: List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>) : DiffUtil.Callback() {



        override fun getOldListSize(): Int {
            return mOldEmployeeList.size
        }

        override fun getNewListSize(): Int {
            return mNewEmployeeList.size
        }

        /**
         * Matching idString marks the same widget, letting DiffUtil report a move or change
         * instead of a removal plus insertion.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return mOldEmployeeList[oldItemPosition].idString== mNewEmployeeList[newItemPosition].idString
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // With either hash null, contents count as equal whenever idString matches, so such a
            // widget is never reported as changed.
            if (mOldEmployeeList.get(oldItemPosition)?.getHash() == null || mNewEmployeeList.get(newItemPosition)?.getHash() == null) return mOldEmployeeList[oldItemPosition].idString == mNewEmployeeList[newItemPosition].idString
            // Only the hashes decide; fields not reflected in getHash() can change without
            // DiffUtil reporting a change.
            return mOldEmployeeList[oldItemPosition].getHash()  == mNewEmployeeList[newItemPosition].getHash()
        }

        @Nullable
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            // Implement method if you're going to use ItemAnimator
            return super.getChangePayload(oldItemPosition, newItemPosition)
        }
    }

    class EmployeeDiffCallback(private val mOldEmployeeList: List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>, private val mNewEmployeeList: List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>) : DiffUtil.Callback() {


        override fun getOldListSize(): Int {
            return mOldEmployeeList.size
        }

        override fun getNewListSize(): Int {
            return mNewEmployeeList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return mOldEmployeeList[oldItemPosition].id == mNewEmployeeList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Same fallback as above but on id: a null hash on either side makes items with equal
            // id count as unchanged.
            if (mOldEmployeeList[oldItemPosition].getHash() == null || mNewEmployeeList[newItemPosition].getHash() == null) return mOldEmployeeList[oldItemPosition].id == mNewEmployeeList[newItemPosition].id
            return mOldEmployeeList[oldItemPosition].getHash() == mNewEmployeeList[newItemPosition].getHash()
        }

        @Nullable
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            // Implement method if you're going to use ItemAnimator
            return super.getChangePayload(oldItemPosition, newItemPosition)
        }
    }


}
