package app.repository

import app.App
import app.stop.SettingCode
import kotlinx.coroutines.runBlocking
import transit.model.Setting

object SettingRepository {

    private val settingDao = App.getDatabase().settingsDao()

    fun getSettingDao() = settingDao

    /**
     * runBlocking holds the calling thread until the query returns.
     */
    fun getSettingByCode(code: SettingCode): Setting = runBlocking { settingDao.getSetting(code) }

    fun updateSettingValue(setting: Setting, value: Any) {
        runBlocking {
            // The row keeps its id and every field except the value, which is stored as
            // value.toString().
            settingDao.update(
                Setting(setting.code, value.toString(), setting.valueType, setting.options,
                    setting.category, setting.id)
            )
        }
    }
}
