package app.ui.click

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import app.repository.setDefaultSettings
import app.transport.updatedata.UpdateScheduler
import app.ui.transport.LocaleManager
import app.ui.transport.TransportViews
import by.braverel.transport.app.App
import by.braverel.transport.view.SettingActivity
import kotlinx.coroutines.runBlocking
import theme.ThemeCache

/**
 * "Yes" on the reset dialog of SettingActivity: restores the default settings and applies their
 * language, drops the cached theme and stop filter, schedules the daily update as the restored
 * setting says, and restarts the settings screen.
 */
object ConfirmResetClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        runBlocking { setDefaultSettings() }
        // the language is back to its default too: apply it before the screen restarts
        LocaleManager.applyLanguageSetting(App.accessors.app)
        ThemeCache.darkTheme = null
        TransportViews.buildStopFilter()
        UpdateScheduler.scheduleUpdate(false)
        settingActivity((dialog as? Dialog)?.context)?.restartWithSettings()
    }

    /** The dialog's context wraps the activity that showed it. */
    private fun settingActivity(context: Context?): SettingActivity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is SettingActivity) return current
            current = current.baseContext
        }
        return null
    }
}
