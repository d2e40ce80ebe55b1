package app.db

import app.stop.Category
import app.stop.Setting as SettingCode

import transit.model.Setting

interface SettingDao {

    suspend fun findSettingsByGroup(group: Category): List<Setting>

    /**
     * The only method here that returns nothing and is not a suspend function.
     */
    fun replaceSettings(settings: List<Setting>)

    suspend fun findSetting(findCode: SettingCode): Setting?

    suspend fun findAllSettings(): List<Setting>

    suspend fun deleteSetting(setting: Setting)

}
