/*
 * Wraps the app database's settings DAO in runBlocking calls, which block the caller until each
 * DAO call completes.
 */
package app.repository

import app.stop.Setting as SettingCode
import by.braverel.transport.app.App
import kotlinx.coroutines.runBlocking
import transit.model.Setting

object SettingRepository {

    private val settingDao = App.accessors.database.settingsDao()

    fun getSettingDao() = settingDao

    /**
     * The non-null assertion throws when no setting has the code.
     */
    @JvmStatic
    fun getSettingByCode(code: SettingCode): Setting = runBlocking { settingDao.findSetting(code)!! }

    @JvmStatic
    fun updateSettingValue(setting: Setting, value: Any) {
        // Builds a copy holding value.toString() and passes it to deleteSetting.
        runBlocking {
            settingDao.deleteSetting(
                Setting(setting.code, value.toString(), setting.type, setting.values,
                    setting.group, setting.position)
            )
        }
    }
}
