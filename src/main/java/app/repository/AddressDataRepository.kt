/*
 * Fetches a single address with coordinates by id, in the current locale's language.
 */
package app.repository

import app.transit.AddressWithCoordinate
import app.ui.transport.LocaleManager
import by.braverel.transport.app.App
import kotlinx.coroutines.runBlocking

object AddressDataRepository {
    val dao = App.accessors.database.addressDataDao()

    @JvmStatic
    fun getById(id: Int): AddressWithCoordinate? {
        // runBlocking lets non-suspending code call this, but the calling thread waits until the
        // DAO lookup finishes.
        return runBlocking {
            val locale = LocaleManager.getCurrentLocale()
            dao.getById(id, LocaleManager.languageIndex(locale.language))
        }
    }
}
