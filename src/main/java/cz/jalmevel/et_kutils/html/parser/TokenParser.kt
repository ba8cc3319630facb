/*
 * Serves tokens from the front of a mutable list, and returnToken pushes one back to be read next.
 */
package cz.jalmevel.et_kutils.html.parser

class TokenParser(var data: MutableList<Token>) {

    fun isEmpty() = data.isEmpty()

    fun returnToken(token: Token) {
        data.add(0, token)
    }

    fun peekNext() = data.firstOrNull()

    fun getNext() = if (data.isEmpty()) null else data.removeAt(0)

    /**
     * The matching token is consumed too; with no match the list is emptied.
     */
    fun skipUntil(tag: Tag, isClosing: Boolean) {
        while (true) {
            val token = peekNext() ?: return
            getNext()
            if (token.tag == tag && token.isClosing == isClosing) return
        }
    }
}
