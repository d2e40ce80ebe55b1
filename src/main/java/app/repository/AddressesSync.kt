package app.repository

import android.database.Cursor
import app.ui.transport.LocaleManager

/**
 * Address name search over the `addresses` FTS table. The language code picks the language row
 * of each address (ru = 0, be = 1, any other = 2); the cursors have `_id`, `address_id` and
 * `address_name`, so they can be merged with the stop cursors.
 */
object AddressesSync {

    /** Addresses whose name has a word starting with [name]. */
    fun findByName(name: String, language: String): Cursor =
        AddressRepository.dao.findByName(name, LocaleManager.languageIndex(language))

    /** Addresses whose name contains [name] anywhere. */
    fun findByNameLike(name: String, language: String): Cursor =
        AddressRepository.dao.findByNameLike(name, LocaleManager.languageIndex(language))
}
