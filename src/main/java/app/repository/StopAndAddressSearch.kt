package app.repository

import android.database.Cursor
import android.database.MergeCursor

/** Merged cursor of stops and place addresses whose name matches [value]. */
suspend fun getStopAndAddressWithNameLikeValue(value: String?): Cursor? {
    if (value == null) return null
    val locale = LocaleManager.getCurrentLocale().language
    // Doubling single quotes lets the name sit inside a single-quoted SQL literal.
    val sanitized = value.replace("'", "''")
    val stops = StopRepository.findByNameInColumn(sanitized, "stop_name_$locale", false)
    val addresses = AddressesSync.findByName(sanitized, locale)
    // Stop rows come before address rows.
    return MergeCursor(arrayOf(stops, addresses))
}
