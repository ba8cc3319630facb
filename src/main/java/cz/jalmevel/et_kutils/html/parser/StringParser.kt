package cz.jalmevel.et_kutils.html.parser

/** Basic string iterator to help parse HTML code. */
class StringParser(data: String) {

    var data: MutableList<Char>
    init {
        // The data is held as a mutable list of characters that is consumed from the front.
        this.data = data.toMutableList()
    }

    val isEmpty get() = this.data.isEmpty()

    /** Remove the next character and return it. */
    fun dropNext(): Char? {
        if (this.data.isEmpty()) return null
        return this.data.removeAt(0)
    }

    /**
      Keep removing whitespaces until next character is available.

      - Returns: Returns the next character or null if the data is empty.
     */
    fun skipWhitespaces() = getUntil { it.isWhitespace() }.second

    /**
      Get parsed string until a character appears..

      - Parameters:
        - chars: non-inclusive charset that will ends the parsing.
        - removeNextChar: Whether to remove the next character too before stopping.
      - Returns: The result string and the last character - could be null.
     */
    fun getUntil(chars: String, removeNextChar: Boolean = false): Pair<String, Char?> {
        // The chars are a stop set. For "a b>c", getUntil(">") returns ("a b", '>') and leaves
        // ">c". With removeNextChar it leaves "c".
        return getUntil(removeNextChar) { !chars.contains(it) }
    }

    /**
     Get parsed string until a callback predicate is met.

     - Parameters:
       - removeNextChar: Whether to remove the next character too before stopping.
       - callback: Predicate body that should return false if we the iteration should stop.
     - Returns: The result string and the last character - could be null.
    */
    fun getUntil(
        removeNextChar: Boolean = false,
        callback: (Char) -> Boolean
    ): Pair<String, Char?> {
        var result = ""
        var numRemoved = 0
        var lastChar: Char? = null
        // The loop only scans. All consumed characters are dropped in one step afterwards.
        for (c in this.data) {
            if (callback(c)) {
                result += c
                numRemoved += 1
            } else {
                // The stopping character; stays null when the data runs out
                lastChar = c
                // The stop character is only removed when one was found.
                if (removeNextChar) {
                    numRemoved += 1
                }
                break
            }
        }

        // When nothing was consumed, the data list is left as it is.
        if (numRemoved > 0) {
            this.data = this.data.drop(numRemoved).toMutableList()
        }

        return Pair(result, lastChar)
    }

}
