/*
 * Numbers widget class names as view types, from 0 in registration order, and maps numbers back to
 * names.
 */
package cz.jalmevel.et_kutils.widgetBase

class MyMapperContext() {

    private val registerMap = HashMap<String, Int>()
    private val typesById = HashMap<Int, String>()
    /**
     * A known class keeps its first number; new classes get 0, 1, 2 in turn.
     */
    fun register (className: String) {
        if(!registerMap.containsKey(className)){
            val num = registerMap.size
            registerMap[className] = num
            typesById[num] = className
        }
    }

    /**
     * Returns null for an unknown number.
     */
    public fun getWidgetClassName(i: Int) = typesById[i]



    fun getViewMapperType(className: String) : Int {
        val num = registerMap[className]
        if(num != null) {
            return num
        } else {
            throw IllegalArgumentException("Unregistered view mapper class $className")
        }
    }
}
