package app.repository

import android.database.Cursor
import android.database.MergeCursor
import app.ui.transport.LocaleManager

/** Merged cursor of stops and place addresses whose name matches [value]. */
suspend fun getStopAndAddressWithNameLikeValue(value: String?): Cursor? {
    if (value == null) return null
    val locale = LocaleManager.getCurrentLocale().language
    // Both searches bind the name as a parameter, so it is passed as typed.
    val stops = StopRepository.findByNameInColumn(value, "stop_name_$locale", false)
    val addresses = AddressesSync.findByName(value, locale)
    // Stop rows come before address rows.
    return MergeCursor(arrayOf(stops, addresses))
}
