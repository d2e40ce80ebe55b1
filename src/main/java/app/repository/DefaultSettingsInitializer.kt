/*
 * Runs on the IO dispatcher, reads the view-type setting before the defaults are seeded, then
 * passes that setting and its earlier value to SettingRepository.updateSettingValue.
 */
package app.repository

import by.braverel.transport.database.AppDatabase
import app.stop.Setting as SettingCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Seeds the default settings and refreshes the persisted view type. */
suspend fun setDefaultSettings() {
    withContext(Dispatchers.IO) {
        val viewTypeSetting = SettingRepository.getSettingByCode(SettingCode.SETTING_VIEW_TYPE)
        AppDatabase.seedDefaultSettings()
        SettingRepository.updateSettingValue(viewTypeSetting, viewTypeSetting.value)
    }
}
