package app.ui.transport;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.repository.SettingRepository;
import app.stop.Setting;

import androidx.core.os.ConfigurationCompat;

import by.braverel.transport.app.App;

import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Manages the application locale/language settings.
 * Handles applying user-selected language preferences and wrapping contexts with
 * the appropriate locale configuration.
 */
public final class LocaleManager {
    // Cached current locale for the application
    public static volatile Locale currentLocale;

    public static final LocaleManager INSTANCE = new LocaleManager();

    // Supported language codes for the application
    public static final String[] supportedLanguages = new String[]{"en", "ru", "be"};

    public LocaleManager() { }

    /**
     * Gets the system's current locale from the device configuration.
     *
     * @return The system locale, or English if the system locale is unavailable or not supported
     */
    public static Locale getSystemLocale() {
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        // A null locale, or a language other than en, ru or be, falls back to English.
        if (locale == null) {
            locale = new Locale("en");
        } else if (ArraysKt.indexOf(supportedLanguages, locale.getLanguage()) < 0) {
            locale = new Locale("en");
        }
        return locale;
    }

    /**
     * Reads the language setting from preferences and applies it to the current locale.
     * Falls back to system locale if the setting is "auto" or if reading fails.
     *
     * @param context The context to use for creating the localized configuration
     */
    public static void applyLanguageSetting(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            String setting = SettingRepository.getSettingByCode(Setting.SETTING_LANGUAGE).value;
            // Any value other than "auto" becomes the language code as it stands, with no check
            // against supportedLanguages.
            if (!Intrinsics.areEqual(setting, "auto")) {
                LocaleManager.currentLocale = new Locale(setting);
            } else {
                LocaleManager.currentLocale = getSystemLocale();
            }
            // The returned context is dropped; the call runs for its side effect of setting the
            // JVM default locale.
            LocaleManager.INSTANCE.createLocalizedContext(context);
        } catch (Exception e) {
            LocaleManager.currentLocale = getSystemLocale();
        }
    }

    /**
     * Maps a language code to its position: 0 for Russian, 1 for Belarusian, 2 for any other.
     *
     * @param setting The language code to look up
     * @return The position of the language
     */
    public static int languageIndex(String setting) {
        // Matching is exact, so "RU" or "ru_RU" map to 2.
        if (Intrinsics.areEqual(setting, "ru")) return 0;
        if (Intrinsics.areEqual(setting, "be")) return 1;
        return 2;
    }

    /**
     * Gets the current locale, initializing it if necessary.
     *
     * @return The current application locale
     */
    public static Locale getCurrentLocale() {
        Locale locale;
        // The lock lets only one caller run the lazy setup. Every path of applyLanguageSetting
        // that returns normally sets currentLocale.
        synchronized(INSTANCE) {
            if (LocaleManager.currentLocale == null) {
                // The application context is used here because no caller context is available.
                LocaleManager.applyLanguageSetting(App.accessors.getApp());
            }
            locale = LocaleManager.currentLocale;
            Intrinsics.checkNotNull(locale);
        }
        return locale;
    }

    /**
     * Wraps a context with the current locale configuration.
     *
     * @param context The context to wrap
     * @return A new context with the localized configuration applied
     */
    public static Context wrapContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Uses the same lock as getCurrentLocale, so the lazy setup cannot run twice at once.
        synchronized(INSTANCE) {
            if (LocaleManager.currentLocale == null) {
                LocaleManager.INSTANCE.applyLanguageSetting(context);
            }
            return LocaleManager.INSTANCE.createLocalizedContext(context);
        }
    }

    /**
     * Creates a localized context by applying the current locale to a configuration.
     *
     * @param context The base context to wrap
     * @return A new context with the localized configuration
     */
    public static Context createLocalizedContext(Context context) {
        Configuration config = new Configuration();
        Locale locale = LocaleManager.currentLocale;
        // While currentLocale is still null, neither the configuration nor the default locale is
        // changed.
        if (locale != null) {
            config.setLocale(locale);
            // This changes the process-wide default, so Locale-dependent formatting elsewhere
            // follows the app language.
            Locale.setDefault(locale);
            config.setLayoutDirection(locale);
        }

        Context localizedContext = context.createConfigurationContext(config);
        Intrinsics.checkNotNullExpressionValue(localizedContext, "context.createConfigurationContext(config)");
        return localizedContext;
    }
}
