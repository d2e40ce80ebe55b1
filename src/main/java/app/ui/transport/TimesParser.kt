package app.ui.transport

/** Parser of the comma lists of the server text (stop-id lists of route and minibus lines). */
object TimesParser {

    /** "12,15,7" gives [12, 15, 7]; an empty string gives an empty list. */
    @JvmStatic
    fun parseTimes(text: String): List<Int> =
        if (text.isEmpty()) ArrayList() else text.split(",").map { it.toInt() }
}
