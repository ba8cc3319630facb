/*
 * Feeds a RecyclerView from a list model of MyDynamicWidget items, where each widget builds its
 * own view holder and binds itself. View types come from a shared MyMapperContext that numbers
 * widget class names, so each widget class must be registered there before getItemViewType reaches
 * it; the update methods and addWidget do that registration. Filtering takes a JSON constraint,
 * picks widgets from filtredModel and installs the result as model, while filtredModel stays the
 * source for later filters. Section indexing and drag moves both work on model, and drag, drop and
 * swipe events are passed on to an optional delegate.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.SectionIndexer

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import java.text.Normalizer
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Klasa, která přijímá a předává data do Recycler View
 */
class MyDynamicWidgetRecyclerAdapter(context: Context, val mapperContext: MyMapperContext) : RecyclerView.Adapter<MyDynamicWidget.DynamicViewHolder>(),
    Filterable, SectionIndexer, SwipeAndDragHelper.SwipeAndDragHelperDelegate {
    private val TAG = "MyDynamicWidgetRecyclerAdapter"
    protected val context : Context
    protected val inflater : LayoutInflater
    /**
     * The list actually shown; after a filter runs it holds only the matching widgets.
     */
    var model : MyDynamicWidgetListModel = MyDynamicWidgetListModel()
    /**
     * Source list that filters search; updateData sets it to the same object as model, so until a
     * filter runs, changes made through model such as drag moves show up here too.
     */
    var filtredModel : MyDynamicWidgetListModel = MyDynamicWidgetListModel()
    /**
     * Created lazily by getFilter and then reused.
     */
    var filter: CustomFilter? = null
    /**
     * Told about drag, drop and swipe events after this adapter has handled them.
     */
    var swipeAndDragHelperDelegate: SwipeAndDragHelper.SwipeAndDragHelperDelegate? = null
    protected var parameters : Map<String, Any> = HashMap()
    /**
     * Filled by getSections; getPositionForSection throws an uninitialized-property error if
     * called before it.
     */
    private lateinit var sectionPositions: ArrayList<Int>
    /**
     * Null until setTouchHelper is called; handed to each widget at bind time.
     */
    private var touchHelper : ItemTouchHelper? = null


    init {
        // Keeps the application context, while the inflater below is built from the context that
        // was passed in.
        this.context = context.applicationContext
        this.inflater = LayoutInflater.from(context)
    }
    /**
     * Turns the view type back into a class name and lets the first widget of that class in model
     * build the holder; it throws NoSuchElementException if no widget of that class is in model,
     * including when the type is unknown and the name is null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyDynamicWidget.DynamicViewHolder {
        val widgetClassName = mapperContext.getWidgetClassName(viewType)
        val widget = this.model.first {
            it::class.java.name == widgetClassName
        }
        Log.i("CREATING", "onCreateViewHolder() for " + widgetClassName)
        return widget.getViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return model.size()
    }

    /**
     * Throws IllegalArgumentException if the widget's class was never registered.
     */
    override fun getItemViewType(position: Int): Int {
        val widget = this.model[position]
        return mapperContext.getViewMapperType(widget.javaClass.name)
    }

    fun getItemViewTypeForObject(clazz: String): Int {
        return mapperContext.getViewMapperType(clazz)
    }

    /**
     * A pool limit of 0 means holders of this type are never kept for reuse; nothing happens if
     * rec is null, and the class must already be registered.
     */
    fun setNotRecyclableWidgetType(rec: IndexFastScrollRecyclerView?, clazz: String){
        val viewType = this.getItemViewTypeForObject(clazz)
       rec?.recycledViewPool?.setMaxRecycledViews(viewType, 0)
    }

    override fun getItemId(position: Int): Long {
        return model.getId(position)
    }


    /**
     * Only sends the notification and leaves model unchanged; the position is whatever indexOf
     * returns for the widget at call time.
     */
    fun removeWidget(widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>) {
        this.notifyItemRemoved(this.model.indexOf(widget))
    }

    /**
     * Registers the class so getItemViewType can map it, but does not add the widget to model; the
     * index comes from model at call time.
     */
    fun addWidget(widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>) {
        this.mapperContext.register(widget::class.java.name)
        this.notifyItemInserted(this.model.indexOf(widget))
    }

    /**
     * register skips classes it already knows, so only new classes get numbers.
     */
    private fun registerWidgetsIfYouNeed() {
        for (widget in this.model) {
            this.mapperContext.register(widget::class.java.name)
        }
    }

    /**
     * The diff is computed before copying because the old items are cleared from this.model right
     * after; classes are registered before dispatchUpdatesTo so the getItemViewType calls it
     * triggers can find them.
     */
    fun updateDataUsingDiff(model: MyDynamicWidgetListModel) {
        val result = DiffUtil.calculateDiff(
            DynamicWidgetDiffUtil.WidgetDiffCallback(this.model.items, model.items))
        // Empties the existing list object instead of replacing it, so model keeps the same object
        // and anything else holding it sees the new items.
        this.model.removeAll { true }
        this.model.addAll(model.items)
        this.filtredModel = model
        registerWidgetsIfYouNeed()
        result.dispatchUpdatesTo(this)
    }

    @Deprecated("Should be only one method", ReplaceWith("updateDataUsingDiff(model)"))
    fun updateDataUsingDiffByIdStr(model: MyDynamicWidgetListModel) = updateDataUsingDiff(model)

    /**
     * Aktualizace dat
     */
    fun updateData(model: MyDynamicWidgetListModel) {
        // Both references become the same object and everything is redrawn without animations.
        this.model = model
        this.filtredModel = model
        registerWidgetsIfYouNeed()
        this.notifyDataSetChanged()
    }

    /**
     * The widget is looked up by the holder's layout position, which can be out of range once the
     * data has changed, so any exception is only logged.
     */
    override fun onViewRecycled(holder: MyDynamicWidget.DynamicViewHolder) {
        super.onViewRecycled(holder)
        try {
            this.model[holder.layoutPosition].onViewRecycled(holder)
        }catch (e: Exception)
        {
            Log.e("onViewRecycled error: ", e.message ?: "")
        }

    }

    /**
     * indexOf uses equals; widgets not in the shown model are ignored.
     */
    fun updateWidget(widget: MyDynamicWidget<*>) {
        val indexOfWidget = model.items.indexOf(widget)
        if (indexOfWidget != -1) {
            notifyItemChanged(indexOfWidget)
        }
    }

    /**
     * A new accessibility delegate is set on each bind because the holder may be reused for
     * another widget; default binding runs before the widget's own, and the touch helper may be
     * null.
     */
    override fun onBindViewHolder(holder: MyDynamicWidget.DynamicViewHolder, position: Int) {
        val widget = model[position]
        ViewCompat.setAccessibilityDelegate(holder.itemView, EtAccessibilityDelegate(widget))
        widget.bindDefault(holder)
        widget.bind(holder)
        widget.bindItemTouchHelper(holder, this.touchHelper)
    }

    /**
     * One filter is kept, but its source list is reset on each call because updateData may have
     * replaced filtredModel since.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = CustomFilter(this.filtredModel, this)
        }
        filter!!.filterList = this.filtredModel
        return filter!!
    }

    /**
     * Walks model in order and adds one section per distinct first character of searchText,
     * uppercased and stripped of accents, with digits grouped as "#", recording the index of its
     * first widget; sections are not sorted, and widgets with empty searchText get none but still
     * count. For "Émile", "eva", "7up" the sections are E and # at positions 0 and 2.
     */
    override fun getSections(): Array<Any> {

        //get first chars of the search texts
        val sectionsString: ArrayList<String> = ArrayList(26)
        this.sectionPositions = ArrayList(26)
        var counter = 0
        for (widget in this.model) {
            if(widget.searchText.isNotEmpty()) {
                val chValue = Character.toUpperCase(widget.searchText[0])
                var sectionVal = stripAccents(chValue.toString())
                //handle digi
                if (Character.isDigit(chValue)) {
                    sectionVal = "#"
                }

                if (!sectionsString.contains(sectionVal)) {
                    sectionsString.add(sectionVal)
                    sectionPositions.add(counter)
                }
            }
            counter++
        }
        return sectionsString.toArray()
    }

    /**
     * NFD splits an accented letter into a base letter plus combining marks, which the regex then
     * removes, so "É" becomes "E".
     */
    fun stripAccents(s: String): String {
        val nfdNormalizedString = Normalizer.normalize(s, Normalizer.Form.NFD)
        val regex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
        return nfdNormalizedString.replace(regex, "")
    }
    /**
     * sectionIndex must be below the number of sections from the last getSections call.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        return sectionPositions[sectionIndex]
    }

    /**
     * Each position maps to section 0, whatever its letter.
     */
    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

    /**
     * Searches filterList, which getFilter sets to filtredModel, and hands the chosen list to the
     * adapter as its new model.
     */
    class CustomFilter(internal var filterList: MyDynamicWidgetListModel, internal var adapter: MyDynamicWidgetRecyclerAdapter) :
        Filter() {

        //FILTERING OCCURS
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val jsonObj = JSONObject(constraint.toString())
            val searchText = if(jsonObj.has("searchText")) jsonObj.getString("searchText") else null
            val firstLetters = if(jsonObj.has("firstLetters")) jsonObj.getString("firstLetters") else null
            val groups = if(jsonObj.has("groups")) jsonObj.getJSONArray("groups") else null
            var isFiltered = false
            //CHECK CONSTRAINT VALIDITY
            val results = FilterResults()
            //VALIDATE
            if (searchText != null && searchText.isEmpty().not()) {
                isFiltered = true
                //CHANGE TO UPPER
                val constraintStriped = searchText.uppercase(Locale.getDefault())
                //STORE OUR FILTERED WIDGETS
                val filteredTours = MyDynamicWidgetListModel()

                for (i in 0 until filterList.size()) {
                    //CHECK
                    val filteringStriped = filterList[i].searchText.uppercase(Locale.getDefault())
                    // Substring match on uppercased text, so case is ignored but accents are not:
                    // "ann" matches "Johanna".
                    if (filteringStriped.contains(constraintStriped)) {
                        //ADD TO FILTERED WIDGETS
                        filteredTours.add(filterList[i])
                    }
                }
                results.count = filteredTours.size()
                results.values = filteredTours
            }

            if (firstLetters != null && firstLetters.isEmpty().not()) {
                isFiltered = true
                //CHANGE TO UPPER
                val firstLettersStriped = firstLetters.uppercase(Locale.getDefault())
                //STORE OUR FILTERED WIDGETS
                val filteredTours = MyDynamicWidgetListModel()

                for (i in 0 until filterList.size()) {
                    //CHECK
                    val filteringStriped = filterList[i].searchText.uppercase(Locale.getDefault())
                    // Prefix match: "jo" keeps "Johanna" but not "Tom Jones".
                    if (filteringStriped.startsWith(firstLettersStriped)) {
                        //ADD TO FILTERED WIDGETS
                        filteredTours.add(filterList[i])
                    }
                }
                results.count = filteredTours.size()
                results.values = filteredTours
            }

            // Keeps widgets sharing at least one group with the request; flag stops a widget being
            // added twice when several groups match, and widgets without groups are dropped.
            if (groups != null && groups.length() > 0) {
                isFiltered = true
                var filteredTours = MyDynamicWidgetListModel()
                for (widget in filterList){
                    if (widget.groups.isNotEmpty()){
                        var flag = false
                        for (group in widget.groups){
                            for (i in 0 until groups.length()){
                               if (groups.getString(i) == group) {
                                   if (flag.not()) {
                                       filteredTours.add(widget)
                                       flag = true
                                   }
                               }
                            }
                        }
                    }
                }
                results.count = filteredTours.size()
                results.values = filteredTours
            }

            // With no criterion the result is filterList itself, not a copy.
            if (isFiltered.not()) {
                results.count = filterList.size()
                results.values = filterList
            }

            return results
        }

        /**
         * Swaps the shown list and redraws everything; filtredModel stays unchanged.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            //REFRESH
            adapter.model = results.values as MyDynamicWidgetListModel
            adapter.notifyDataSetChanged()
        }

        companion object {

            /**
             * Android's org.json drops keys put with null and turns a null collection into an
             * empty array, both of which performFiltering treats as no criterion.
             */
            fun getFilterString(searchText: String? = null, firstLetters: String? = null, groups: ArrayList<String>? = null): String {
                val jsonObj = JSONObject()
                jsonObj.put("searchText", searchText)
                jsonObj.put("firstLetters", firstLetters)
                jsonObj.put("groups", JSONArray(groups))
                return jsonObj.toString()
            }
        }
    }

    //Drag and Drop Listener
    override fun onLastViewMoved(oldPosition: Int, newPosition: Int) {
        // Only forwarded; model was already reordered step by step in onViewMoved.
        swipeAndDragHelperDelegate?.onLastViewMoved(oldPosition, newPosition)
    }

    /**
     * model is reordered before notifying so the next bind sees the new order; the delegate is
     * told afterwards.
     */
    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        val currentItem = model[oldPosition]
        model.remove(oldPosition)
        model.add(newPosition, currentItem)
        notifyItemMoved(oldPosition, newPosition)
        swipeAndDragHelperDelegate?.onViewMoved(oldPosition, newPosition)

    }

    /**
     * Nothing is removed here; only the delegate is told.
     */
    override fun onViewSwiped(position: Int) {
        swipeAndDragHelperDelegate?.onViewSwiped(position)
    }

    /**
     * Set this before binding starts, since each bind passes the current value to its widget.
     */
    fun setTouchHelper(touchHelper: ItemTouchHelper) {
        this.touchHelper = touchHelper
    }

    fun changePositonOfWidget() {
    }
}
