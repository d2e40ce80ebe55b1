package app.repository

import transit.model.Setting

/** Loads every stored user setting. */
suspend fun getAllSettings(): List<Setting> = SettingRepository.getSettingDao().findAllSettings()
