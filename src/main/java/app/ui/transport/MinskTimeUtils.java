package app.ui.transport;

import android.content.Context;
import android.text.format.DateFormat;

import app.repository.SettingRepository;
import app.stop.Setting;

import b.j_2;

import by.braverel.transport.app.App;

import java.util.Locale;
import java.util.Objects;

import transit.model.SettingEntry;

import u0.w_2;

import w6.a_2;
import w6.m_2;
import w6.n;
import w6.p_2;

import y5.h_2;

import y6.c_2;

import a7.b_2;

/**
 * Utility class for timezone conversions between Minsk and device time zones.
 * Handles conversions of dates, times, and formatted strings for the application.
 */
public final class MinskTimeUtils {

    public static final MinskTimeUtils INSTANCE = new MinskTimeUtils();

    // Europe/Minsk time zone
    public static final m_2 minskZone = m_2.o("Europe/Minsk");

    public MinskTimeUtils() { }

    /**
     * Converts a time of today in the configured zone (device or Minsk) to Minsk local time.
     */
    public final w6.h_2 toZoneTime(w6.h_2 time) {
        // Today's date is taken in the same configured zone as the source time. The result keeps
        // only the Minsk time; its date may differ near midnight and is dropped.
        w6.h_2 minskTime = p_2.O(w6.g_2.P(getTodayDate(), time),
                isUseDeviceTimeZone()
                        ? m_2.q()
                        : minskZone,
                null)
                .K(minskZone).e.f;
        w_2.c(minskTime, "zonedTime.atDate(getZone…SK_ZONE_ID).toLocalTime()");
        return minskTime;
    }

    /**
     * Gets the schedule date of a date-time: up to 3 o'clock in Minsk it still belongs
     * to the previous day.
     */
    public final w6.f_2 getCurrentLocalDate(w6.g_2 date) {
        // The cutoff is inclusive and matches toMinutes: hours 0–3 belong to the previous day, so
        // 03:59 on the 16th gives the 15th. The input is read as Minsk local time without
        // conversion.
        w6.f_2 currentDate = (p_2.O(date, minskZone, null).e.f.e <= 3
                ? date.n(1L, b_2.DAYS)
                : date).e;

        w_2.c(currentDate, "if (curTimeInHour <= END\u2026 else date).toLocalDate()");
        return currentDate;
    }

    public final w6.h_2 getNowTime() {
        // This is always Minsk time, unlike getCurrentTime, which honours the device-zone setting.
        w6.h_2 now = w6.h_2.E(a_2.b(minskZone));
        w_2.c(now, "now(EUROPE_MINSK_ZONE_ID)");
        return now;
    }

    /**
     * Gets the day of the week for the current schedule.
     * Respects user preference for automatic schedule detection or manual selection.
     *
     * @return The number of the day of the week
     */
    public final int getScheduleDayOfWeek() {
        int dayOfWeek;
        SettingRepository repository = SettingRepository.instance;
        SettingEntry scheduleSetting =
                SettingRepository.getSettingByCode(Setting.SETTING_SHIFT_SCHEDULE);
        // With "auto" the day comes from the clock. Any other value is parsed as a day number, and
        // a non-numeric value throws NumberFormatException.
        if (w_2.a(scheduleSetting.value, "auto")) {
            w6.g_2 now = isUseDeviceTimeZone()
                    ? w6.g_2.O(a_2.c())
                    : w6.g_2.O(a_2.b(minskZone));
            dayOfWeek = MinskTimeUtils.INSTANCE.getCurrentLocalDate(now)
                    .O().d();
            return dayOfWeek;
        } else {
            dayOfWeek = Integer.parseInt(scheduleSetting.value);
            return dayOfWeek;
        }
    }

    /**
     * Gets today's date in the appropriate timezone (device or Minsk).
     */
    public final w6.f_2 getTodayDate() {
        w6.f_2 todayDate = isUseDeviceTimeZone()
                ? w6.f_2.U(a_2.c())
                : w6.f_2.U(a_2.b(minskZone));
        return todayDate;
    }

    /**
     * Gets the current time in the appropriate timezone (device or Minsk).
     */
    public final w6.h_2 getCurrentTime() {
        boolean useDeviceTimeZone = isUseDeviceTimeZone();
        w6.h_2 now = useDeviceTimeZone
                ? w6.h_2.E(a_2.c())
                : w6.h_2.E(a_2.b(minskZone));
        String description = useDeviceTimeZone
                ? "now()"
                : "now(EUROPE_MINSK_ZONE_ID)";
        w_2.c(now, description);
        return now;
    }

    /**
     * Formats a date as "dd-MMM-yyyy" (e.g., "15-Jan-2024").
     *
     * @param date The date to format
     * @return The formatted date string
     */
    public final String formatDate(w6.f_2 date) {
        w_2.d(date, "date");
        y6.b_2 dateFormatter = y6.b_2.h;
        c_2 builder = new c_2();
        // Unlike formatDateTime and getTimeFormat, no locale is passed to the builder here.
        builder.h("dd-MMM-yyyy");
        String formatted = builder.q().a(date);
        w_2.c(formatted, "date.format(DateTimeForm\u2026r.ofPattern(DATE_FORMAT))");
        return formatted;
    }

    /**
     * Converts a time to minutes since midnight.
     * Hours up to 3 count as the end of the previous day (24 and later).
     */
    public final int toMinutes(w6.h_2 time) {
        w_2.d(time, "time");
        // e above 3 is used as is, while 0–3 get 24 added. For example, e=2 and f=30 give
        // 26*60+30=1590, and e=14 and f=5 give 845.
        int displayHour = (time.e > 3) ? time.e : time.e + 24;
        return (displayHour) * 60 + time.f;
    }

    /**
     * Converts an instant to a Minsk local date-time.
     */
    public final w6.g_2 atMinskZone(w6.e_2 instant) {
        // The offset is resolved for this instant from the zone rules, not fixed in advance.
        n minskOffset = minskZone.f().a(instant);
        j_2.p(minskOffset, "zone");
        w6.g_2 dateTime = w6.g_2.Q(instant.e, instant.f, minskOffset);
        return dateTime;
    }

    /**
     * Formats an hour value as a two-digit string (e.g., "09", "15").
     * Can optionally convert it for display.
     *
     * @param hour The hour to format
     * @param isLocal If true, converts the hour to the configured zone and the 12/24-hour format
     * @return The formatted hour string
     */
    public final String formatHour(int hour, boolean isLocal) {
        int displayHour = hour;

        if (isLocal) {
            // Logic for local time conversion
            displayHour = MinskTimeUtils.INSTANCE.toMinskHour(hour);
            if (displayHour >= 24) displayHour -= 24;

            // 12-hour format handling
            if (!DateFormat.is24HourFormat(App.accessors.getContext()) && displayHour > 12) {
                displayHour -= 12;
            }
        }

        if (displayHour < 10) {
            return "0" + displayHour;
        } else {
            return String.valueOf(displayHour);
        }
    }

    /**
     * Formats an instant as a date and time string in the configured zone (device or Minsk).
     */
    public final String formatDateTime(w6.e_2 time, Context context) {
        w_2.d(context, "context");
        j_2.p(minskZone, "zone");
        // The instant is placed in Minsk first, then moved to the configured zone. A 24-hour
        // result looks like "14:05 15-Jan-2024", a 12-hour one like "2:05 PM 15-Jan-2024".
        w6.g_2 minskDateTime = p_2.L(time.e, time.f, minskZone).K(
                isUseDeviceTimeZone()
                        ? m_2.q()
                        : minskZone).e;
        w_2.c(minskDateTime, "date.atZone(EUROPE_MINSK…ONE_ID).toLocalDateTime()");
        // The 12/24-hour choice follows the passed context, whereas formatHour checks the
        // application context.
        String pattern = w_2.i(DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a", " dd-MMM-yyyy");
        Locale currentLocale = LocaleManager.INSTANCE.getCurrentLocale();
        y6.b_2 dateFormatter = y6.b_2.h;
        c_2 builder = new c_2();
        builder.h(pattern);
        String formatted = builder.r(currentLocale).a(minskDateTime);
        w_2.c(formatted, "toZonedLocalDateTime(dat…)\n            )\n        )");
        return formatted;
    }

    /**
     * Converts a Minsk time of today to the configured zone (device or Minsk).
     */
    public final w6.h_2 toZonedLocalTime(w6.h_2 ct) {
        // Minsk's current date is used, so the conversion applies the offsets in force in Minsk
        // today.
        w6.f_2 minskDate = w6.f_2.U(a_2.b(minskZone));
        Objects.requireNonNull(ct); // Throws if ct is null

        w6.h_2 zonedTime = p_2.O(
                w6.g_2.P(minskDate, ct), minskZone, null)
                .K(isUseDeviceTimeZone()
                        ? m_2.q()
                        : minskZone)
                .e.f;
        w_2.c(zonedTime, "time.atDate(getMinskZone…SK_ZONE_ID).toLocalTime()");
        return zonedTime;
    }

    /**
     * Formats a Minsk time as a time string in the configured zone using the appropriate
     * format (12h or 24h).
     */
    public final String formatTime(w6.h_2 time, Context context) {

        w_2.d(time, "time");
        // The input is expected in Minsk time and is shown in the configured zone.
        w6.h_2 zonedTime = toZonedLocalTime(time);
        String formatted = getTimeFormat(context).a(zonedTime);
        w_2.c(formatted, "toZonedLocalTime(time).f…t(getTimeFormat(context))");
        return formatted;
    }

    /**
     * Gets the full name of a day of the week.
     * Can return the accusative form for Russian and Belarusian languages.
     *
     * @param dayOfWeek The day of the week value
     * @param accusative If true, returns the accusative form
     * @return The full day name
     */
    public final String getDayOfWeekName(int dayOfWeek, boolean accusative) {

        Locale currentLocale = LocaleManager.INSTANCE.getCurrentLocale();
        String longStandAloneText = w6.c_2.f(dayOfWeek).b(
                y6.m_2.FULL_STANDALONE, currentLocale);


        if (!accusative) {
            w_2.c(longStandAloneText, "fullName");
            return longStandAloneText;
        }

        // Russian and Belarusian: the ending "а" becomes "у"
        if ((w_2.a(currentLocale.getLanguage(), "ru")
                || w_2.a(currentLocale.getLanguage(), "be"))
                && h_2.q(longStandAloneText, "а", true)) {
            // Only the final letter is replaced; the rest of the name is kept.
            longStandAloneText = longStandAloneText.substring(0, longStandAloneText.length() - 1);
            return w_2.i(longStandAloneText, "у");
        }

        // Belarusian: the ending "я" becomes "ю"
        if (w_2.a(currentLocale.getLanguage(), "be")
                && h_2.q(longStandAloneText, "я", true)) {
            longStandAloneText = longStandAloneText.substring(0, longStandAloneText.length() - 1);
            return w_2.i(longStandAloneText, "ю");
        }

        w_2.c(longStandAloneText, "fullName");
        return longStandAloneText;
    }

    /**
     * Gets the abbreviated name of a day of the week.
     *
     * @param dayOfWeek The day of the week value
     * @return The abbreviated day name
     */
    public final String getShortDayOfWeekName(int dayOfWeek) {
        String name = w6.c_2.f(dayOfWeek).b(
                y6.m_2.SHORT_STANDALONE,
                LocaleManager.INSTANCE.getCurrentLocale());
        w_2.c(name, "of(value).getDisplayName\u2026Utils.getCurrentLocale())");
        return name;
    }

    /**
     * Gets the current date and time in Minsk.
     *
     * @return The current Minsk date-time
     */
    public final w6.g_2 getNowDateTime() {
        // This is always Minsk time, whatever the device-zone setting.
        return w6.g_2.O(a_2.b(minskZone));
    }

    /**
     * Gets the appropriate date/time formatter based on device locale settings.
     *
     * @param context The context (used to check 12/24 hour format)
     * @return A formatter configured with the appropriate time format
     */
    public final y6.b_2 getTimeFormat(Context context) {
        w_2.d(context, "context");
        // A 24-hour result looks like "14:05", a 12-hour one like "2:05 PM", with the marker text
        // from the app locale.
        String pattern = DateFormat.is24HourFormat(context)
                ? "HH:mm"
                : "h:mm a";
        Locale currentLocale = LocaleManager.INSTANCE.getCurrentLocale();
        y6.b_2 dateFormatter = y6.b_2.h;
        c_2 builder = new c_2();
        builder.h(pattern);
        y6.b_2 formatter = builder.r(currentLocale);
        return formatter;
    }

    /**
     * Checks if the application should use the device's timezone instead of Minsk timezone.
     */
    public final boolean isUseDeviceTimeZone() {
        SettingRepository repository = SettingRepository.instance;
        SettingEntry timezone = SettingRepository.getSettingByCode(Setting.SETTING_TIME_ZONE);
        // The setting is read on every call, so a change applies to the next conversion.
        return timezone.isEnabled();
    }

    /**
     * Converts a Minsk hour value (24 and later wrap to 0-23) to the configured zone.
     */
    public final int toMinskHour(int value) {
        // Only one 24 is subtracted, so 24–47 map to 0–23; e.g. 26 becomes 02:00 before
        // conversion.
        w6.h_2 time = w6.h_2.F(value >= 24 ? value - 24 : value, 0);
        w_2.c(time, "of(if (value >= 24) value - 24 else value, 0)");
        w6.h_2 localTime = toZonedLocalTime(time);
        return localTime.e;
    }

    public final w6.h_2 fromMinutes(int value) {
        // Only the hour passes through the zone conversion; the minute is kept. For example, 1590
        // gives hour 2 converted, minute 30.
        int hour = toMinskHour(value / 60);
        w6.h_2 time = w6.h_2.F(hour >= 24 ? hour - 24 : hour, value % 60);
        w_2.c(time, "of(if (hour >= 24) hour \u202624 else hour, value % 60)");
        return time;
    }

    /**
     * Accepts the minute counts from toMinutes, e.g. 1590 prints the configured-zone time for
     * 02:30 Minsk.
     */
    public final String formatMinutes(int value, Context context) {
        w_2.d(context, "context");
        String formatted = fromMinutes(value)
                .B(getTimeFormat(context));
        w_2.c(formatted, "toZonedLocalTime(value).…t(getTimeFormat(context))");
        return formatted;
    }
}
