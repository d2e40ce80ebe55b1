package app.db

import android.database.Cursor
import transit.model.Address

/**
 * The `addresses` FTS4 table (address_id, address_name, languageid; language 0 ru, 1 be, 2 en).
 * The finders return cursors with `_id` (the address id), `address_id` and `address_name` for one
 * language. Implemented by [AddressDaoImpl].
 */
interface AddressDao {
    /** Deletes every row, then inserts the list. */
    suspend fun updateAll(addresses: List<Address>)

    /** Names with a word that starts with [name] (FTS prefix match). */
    fun findByName(name: String, languageId: Int): Cursor

    /** Names that contain [name] anywhere. */
    fun findByNameLike(name: String, languageId: Int): Cursor
}
