package cz.jalmevel.et_kutils

/**
 * Add only not null object to list
 * @param element added to list
 */
fun <E> MutableList<E>.addNotNull(element: E) =
    element?.let {
        // Returns null for a null element, otherwise the result of add.
        add(it)
    }

/**
 * Add only not null object to list
 * @param index defines position of element in list
 * @param element added to list
 */
fun <E> MutableList<E>.addNotNull(index: Int, element: E) =
    element?.let {
        // The index must be in 0..size, or add throws.
        add(index, it)
    }
