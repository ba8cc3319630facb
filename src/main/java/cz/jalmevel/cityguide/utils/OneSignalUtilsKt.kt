package cz.jalmevel.cityguide.utils

/**
 * Left-pads the binary form with zeros to len, e.g. "5".toBinary(8) gives "00000101". Longer
 * results are not cut.
 */
fun String.toBinary(len:Int):String {
    return ("%"+len+"s").format(this.toInt().toString(2)).replace(" ".toRegex(), "0")
}
fun String.toBinToDec():String {
    // A non-numeric or empty string throws NumberFormatException. A value of zero or below returns
    // "0".
    var number = java.lang.Long.parseLong(this)
    var decimal = 0L
    var total = 0

    // each decimal digit of the number is one binary digit
    while (number > 0L) {
        val digit = number % 10
        // "1101" gives 1 + 0 + 4 + 8 = 13.
        decimal += digit * Math.pow(2.0, total.toDouble()).toLong()
        number /= 10
        total++
    }
    return decimal.toString()
}
