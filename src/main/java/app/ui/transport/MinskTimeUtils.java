package app.ui.transport;

import android.content.Context;
import android.text.format.DateFormat;

import app.repository.SettingRepository;
import app.stop.Setting;

import by.braverel.transport.app.App;

import java.util.Locale;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.threeten.bp.Clock;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Utility class for timezone conversions between Minsk and device time zones.
 * Handles conversions of dates, times, and formatted strings for the application.
 */
public final class MinskTimeUtils {

    public static final MinskTimeUtils INSTANCE = new MinskTimeUtils();

    // Europe/Minsk time zone
    public static final ZoneId minskZone = ZoneId.of("Europe/Minsk");

    public MinskTimeUtils() { }

    /**
     * Converts a time of today in the configured zone (device or Minsk) to Minsk local time.
     */
    public static LocalTime toZoneTime(LocalTime time) {
        // Today's date is taken in the same configured zone as the source time. The result keeps
        // only the Minsk time; its date may differ near midnight and is dropped.
        LocalTime minskTime = ZonedDateTime.ofLocal(LocalDateTime.of(getTodayDate(), time),
                isUseDeviceTimeZone()
                        ? ZoneId.systemDefault()
                        : minskZone,
                null)
                .withZoneSameInstant(minskZone).toLocalDateTime().toLocalTime();
        Intrinsics.checkNotNullExpressionValue(minskTime, "zonedTime.atDate(getZone…SK_ZONE_ID).toLocalTime()");
        return minskTime;
    }

    /**
     * Gets the schedule date of a date-time: up to 3 o'clock in Minsk it still belongs
     * to the previous day.
     */
    public static LocalDate getCurrentLocalDate(LocalDateTime date) {
        // The cutoff is inclusive and matches toMinutes: hours 0–3 belong to the previous day, so
        // 03:59 on the 16th gives the 15th. The input is read as Minsk local time without
        // conversion.
        LocalDate currentDate = (ZonedDateTime.ofLocal(date, minskZone, null).toLocalDateTime().toLocalTime().getHour() <= 3
                ? date.minus(1L, ChronoUnit.DAYS)
                : date).toLocalDate();

        Intrinsics.checkNotNullExpressionValue(currentDate, "if (curTimeInHour <= END\u2026 else date).toLocalDate()");
        return currentDate;
    }

    public static LocalTime getNowTime() {
        // This is always Minsk time, unlike getCurrentTime, which honours the device-zone setting.
        LocalTime now = LocalTime.now(Clock.system(minskZone));
        Intrinsics.checkNotNullExpressionValue(now, "now(EUROPE_MINSK_ZONE_ID)");
        return now;
    }

    /**
     * Gets the day of the week for the current schedule.
     * Respects user preference for automatic schedule detection or manual selection.
     *
     * @return The number of the day of the week
     */
    public static int getScheduleDayOfWeek() {
        int dayOfWeek;
        transit.model.Setting scheduleSetting =
                SettingRepository.getSettingByCode(Setting.SETTING_SHIFT_SCHEDULE);
        // With "auto" the day comes from the clock. Any other value is parsed as a day number, and
        // a non-numeric value throws NumberFormatException.
        if (Intrinsics.areEqual(scheduleSetting.value, "auto")) {
            LocalDateTime now = isUseDeviceTimeZone()
                    ? LocalDateTime.now(Clock.systemDefaultZone())
                    : LocalDateTime.now(Clock.system(minskZone));
            dayOfWeek = MinskTimeUtils.INSTANCE.getCurrentLocalDate(now)
                    .getDayOfWeek().getValue();
            return dayOfWeek;
        } else {
            dayOfWeek = Integer.parseInt(scheduleSetting.value);
            return dayOfWeek;
        }
    }

    /**
     * Gets today's date in the appropriate timezone (device or Minsk).
     */
    public static LocalDate getTodayDate() {
        LocalDate todayDate = isUseDeviceTimeZone()
                ? LocalDate.now(Clock.systemDefaultZone())
                : LocalDate.now(Clock.system(minskZone));
        return todayDate;
    }

    /**
     * Gets the current time in the appropriate timezone (device or Minsk).
     */
    public static LocalTime getCurrentTime() {
        boolean useDeviceTimeZone = isUseDeviceTimeZone();
        LocalTime now = useDeviceTimeZone
                ? LocalTime.now(Clock.systemDefaultZone())
                : LocalTime.now(Clock.system(minskZone));
        String description = useDeviceTimeZone
                ? "now()"
                : "now(EUROPE_MINSK_ZONE_ID)";
        Intrinsics.checkNotNullExpressionValue(now, description);
        return now;
    }

    /**
     * Formats a date as "dd-MMM-yyyy" (e.g., "15-Jan-2024").
     *
     * @param date The date to format
     * @return The formatted date string
     */
    public static String formatDate(LocalDate date) {
        Intrinsics.checkNotNullParameter(date, "date");
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        // Unlike formatDateTime and getTimeFormat, no locale is passed to the builder here.
        builder.appendPattern("dd-MMM-yyyy");
        String formatted = builder.toFormatter().format(date);
        Intrinsics.checkNotNullExpressionValue(formatted, "date.format(DateTimeForm\u2026r.ofPattern(DATE_FORMAT))");
        return formatted;
    }

    /**
     * Converts a time to minutes since midnight.
     * Hours up to 3 count as the end of the previous day (24 and later).
     */
    public static int toMinutes(LocalTime time) {
        Intrinsics.checkNotNullParameter(time, "time");
        // e above 3 is used as is, while 0–3 get 24 added. For example, e=2 and f=30 give
        // 26*60+30=1590, and e=14 and f=5 give 845.
        int displayHour = (time.getHour() > 3) ? time.getHour() : time.getHour() + 24;
        return (displayHour) * 60 + time.getMinute();
    }

    /**
     * Converts an instant to a Minsk local date-time.
     */
    public static LocalDateTime atMinskZone(Instant instant) {
        // The offset is resolved for this instant from the zone rules, not fixed in advance.
        ZoneOffset minskOffset = minskZone.getRules().getOffset(instant);
        LocalDateTime dateTime = LocalDateTime.ofEpochSecond(instant.getEpochSecond(), instant.getNano(), minskOffset);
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
    public static String formatHour(int hour, boolean isLocal) {
        int displayHour = hour;

        if (isLocal) {
            // Logic for local time conversion
            displayHour = MinskTimeUtils.INSTANCE.toMinskHour(hour);
            if (displayHour >= 24) displayHour -= 24;

            // 12-hour format handling
            if (!DateFormat.is24HourFormat(App.accessors.getApp()) && displayHour > 12) {
                displayHour -= 12;
            } else if (!DateFormat.is24HourFormat(App.accessors.getApp()) && displayHour == 0) {
                displayHour = 12;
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
    public static String formatDateTime(Instant time, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The instant is placed in Minsk first, then moved to the configured zone. A 24-hour
        // result looks like "14:05 15-Jan-2024", a 12-hour one like "2:05 PM 15-Jan-2024".
        LocalDateTime minskDateTime = ZonedDateTime.ofInstant(time, minskZone).withZoneSameInstant(
                isUseDeviceTimeZone()
                        ? ZoneId.systemDefault()
                        : minskZone).toLocalDateTime();
        Intrinsics.checkNotNullExpressionValue(minskDateTime, "date.atZone(EUROPE_MINSK…ONE_ID).toLocalDateTime()");
        // The 12/24-hour choice follows the passed context, whereas formatHour checks the
        // application context.
        String pattern = Intrinsics.stringPlus(DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a", " dd-MMM-yyyy");
        Locale currentLocale = LocaleManager.INSTANCE.getCurrentLocale();
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        builder.appendPattern(pattern);
        String formatted = builder.toFormatter(currentLocale).format(minskDateTime);
        Intrinsics.checkNotNullExpressionValue(formatted, "toZonedLocalDateTime(dat…)\n            )\n        )");
        return formatted;
    }

    /**
     * Converts a Minsk time of today to the configured zone (device or Minsk).
     */
    public static LocalTime toZonedLocalTime(LocalTime ct) {
        // Minsk's current date is used, so the conversion applies the offsets in force in Minsk
        // today.
        LocalDate minskDate = LocalDate.now(Clock.system(minskZone));
        Objects.requireNonNull(ct); // Throws if ct is null

        LocalTime zonedTime = ZonedDateTime.ofLocal(
                LocalDateTime.of(minskDate, ct), minskZone, null)
                .withZoneSameInstant(isUseDeviceTimeZone()
                        ? ZoneId.systemDefault()
                        : minskZone)
                .toLocalDateTime().toLocalTime();
        Intrinsics.checkNotNullExpressionValue(zonedTime, "time.atDate(getMinskZone…SK_ZONE_ID).toLocalTime()");
        return zonedTime;
    }

    /**
     * Formats a Minsk time as a time string in the configured zone using the appropriate
     * format (12h or 24h).
     */
    public static String formatTime(LocalTime time, Context context) {

        Intrinsics.checkNotNullParameter(time, "time");
        // The input is expected in Minsk time and is shown in the configured zone.
        LocalTime zonedTime = toZonedLocalTime(time);
        String formatted = getTimeFormat(context).format(zonedTime);
        Intrinsics.checkNotNullExpressionValue(formatted, "toZonedLocalTime(time).f…t(getTimeFormat(context))");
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
    public static String getDayOfWeekName(int dayOfWeek, boolean accusative) {

        Locale currentLocale = LocaleManager.INSTANCE.getCurrentLocale();
        String longStandAloneText = DayOfWeek.of(dayOfWeek).getDisplayName(
                TextStyle.FULL_STANDALONE, currentLocale);


        if (!accusative) {
            Intrinsics.checkNotNullExpressionValue(longStandAloneText, "fullName");
            return longStandAloneText;
        }

        // Russian and Belarusian: the ending "а" becomes "у"
        if ((Intrinsics.areEqual(currentLocale.getLanguage(), "ru")
                || Intrinsics.areEqual(currentLocale.getLanguage(), "be"))
                && StringsKt.endsWith(longStandAloneText, "а", true)) {
            // Only the final letter is replaced; the rest of the name is kept.
            longStandAloneText = longStandAloneText.substring(0, longStandAloneText.length() - 1);
            return Intrinsics.stringPlus(longStandAloneText, "у");
        }

        // Belarusian: the ending "я" becomes "ю"
        if (Intrinsics.areEqual(currentLocale.getLanguage(), "be")
                && StringsKt.endsWith(longStandAloneText, "я", true)) {
            longStandAloneText = longStandAloneText.substring(0, longStandAloneText.length() - 1);
            return Intrinsics.stringPlus(longStandAloneText, "ю");
        }

        Intrinsics.checkNotNullExpressionValue(longStandAloneText, "fullName");
        return longStandAloneText;
    }

    /**
     * Gets the abbreviated name of a day of the week.
     *
     * @param dayOfWeek The day of the week value
     * @return The abbreviated day name
     */
    public static String getShortDayOfWeekName(int dayOfWeek) {
        String name = DayOfWeek.of(dayOfWeek).getDisplayName(
                TextStyle.SHORT_STANDALONE,
                LocaleManager.INSTANCE.getCurrentLocale());
        Intrinsics.checkNotNullExpressionValue(name, "of(value).getDisplayName\u2026Utils.getCurrentLocale())");
        return name;
    }

    /**
     * Gets the current date and time in Minsk.
     *
     * @return The current Minsk date-time
     */
    public static LocalDateTime getNowDateTime() {
        // This is always Minsk time, whatever the device-zone setting.
        return LocalDateTime.now(Clock.system(minskZone));
    }

    /**
     * Gets the appropriate date/time formatter based on device locale settings.
     *
     * @param context The context (used to check 12/24 hour format)
     * @return A formatter configured with the appropriate time format
     */
    public static DateTimeFormatter getTimeFormat(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A 24-hour result looks like "14:05", a 12-hour one like "2:05 PM", with the marker text
        // from the app locale.
        String pattern = DateFormat.is24HourFormat(context)
                ? "HH:mm"
                : "h:mm a";
        Locale currentLocale = LocaleManager.INSTANCE.getCurrentLocale();
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        builder.appendPattern(pattern);
        DateTimeFormatter formatter = builder.toFormatter(currentLocale);
        return formatter;
    }

    /**
     * Checks if the application should use the device's timezone instead of Minsk timezone.
     */
    public static boolean isUseDeviceTimeZone() {
        transit.model.Setting timezone = SettingRepository.getSettingByCode(Setting.SETTING_TIME_ZONE);
        // The setting is read on every call, so a change applies to the next conversion.
        return timezone.getBoolean();
    }

    /**
     * Converts a Minsk hour value (24 and later wrap to 0-23) to the configured zone.
     */
    public static int toMinskHour(int value) {
        // Only one 24 is subtracted, so 24–47 map to 0–23; e.g. 26 becomes 02:00 before
        // conversion.
        LocalTime time = LocalTime.of(value >= 24 ? value - 24 : value, 0);
        Intrinsics.checkNotNullExpressionValue(time, "of(if (value >= 24) value - 24 else value, 0)");
        LocalTime localTime = toZonedLocalTime(time);
        return localTime.getHour();
    }

    public static LocalTime fromMinutes(int value) {
        // Only the hour passes through the zone conversion; the minute is kept. For example, 1590
        // gives hour 2 converted, minute 30.
        int hour = toMinskHour(value / 60);
        LocalTime time = LocalTime.of(hour >= 24 ? hour - 24 : hour, value % 60);
        Intrinsics.checkNotNullExpressionValue(time, "of(if (hour >= 24) hour \u202624 else hour, value % 60)");
        return time;
    }

    /**
     * Accepts the minute counts from toMinutes, e.g. 1590 prints the configured-zone time for
     * 02:30 Minsk.
     */
    public static String formatMinutes(int value, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String formatted = fromMinutes(value)
                .format(getTimeFormat(context));
        Intrinsics.checkNotNullExpressionValue(formatted, "toZonedLocalTime(value).…t(getTimeFormat(context))");
        return formatted;
    }
}
