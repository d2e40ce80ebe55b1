package app.db

import app.transit.AddressWithCoordinate
import transit.model.AddressData

/**
 * The `address_data` table (address_data_id, address_data_coordinate), read together with the
 * address name of one language. Implemented by [AddressDataDaoImpl].
 */
interface AddressDataDao {
    suspend fun getById(id: Int, languageId: Int): AddressWithCoordinate?

    /** Deletes every row, then inserts the list. */
    suspend fun updateAll(addresses: List<AddressData>)
}
