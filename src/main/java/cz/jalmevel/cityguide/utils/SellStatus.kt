/*
 * Pairs each sale state with its integer code: 0 available, 1 sold.
 */
package cz.jalmevel.cityguide.utils

enum class SellStatus(val value: Int) {
	AVAILABLE(0),
	SOLD(1)
}
