/*
 * Loads all settings of one category through the settings DAO.
 */
package app.repository

import app.stop.Category

class SettingsByGroupLoader(private val group: Category) {
    suspend fun load() = SettingRepository.getSettingDao().findSettingsByGroup(group)
}
