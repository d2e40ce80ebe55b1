package app.repository

import app.db.AddressDao
import by.braverel.transport.app.App

/** Repository of the address names (the `addresses` FTS table). */
object AddressRepository {
    /**
     * The DAO is fetched once, when the object is first initialised.
     */
    val dao: AddressDao = App.accessors.database.addressDao()
}
