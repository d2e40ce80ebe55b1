package theme

import android.content.Context
import app.repository.SettingRepository
import app.stop.Setting
import by.braverel.transport.R

/** Process-wide cache of the SETTING_THEME flag (true = dark theme) and the theme applier. */
object ThemeCache {
    /** null until first read; SettingCheckListener and the reset set it again when the setting changes. */
    @JvmField var darkTheme: Boolean? = null

    /** Sets the light or dark app theme on [activity]; call before setContentView. */
    @JvmStatic
    fun apply(activity: Context) {
        if (darkTheme == null) {
            darkTheme = try {
                SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean()
            } catch (e: Exception) {
                false
            }
        }
        activity.setTheme(if (darkTheme == true) R.style.AppTheme_Dark else R.style.AppTheme)
    }
}
