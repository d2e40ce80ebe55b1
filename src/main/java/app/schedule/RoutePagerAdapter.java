/*
 * Base for the weekday-tab pagers: seven tabs, Monday to Sunday, titled by short localized day
 * names. The constructor reads every holiday of the given transport type, groups them by weekday,
 * keys those groups by tab index into timesByTab, and computes tabPosition. tabPosition pairs
 * today's schedule tab with the tab whose schedule applies today, which differs only when today's
 * date is one of the holidays and has a transfer day. Subclasses build the pages in getItem, and
 * StopFragmentAdapter reads tabPosition there. styleTabView highlights a tab view, reading the
 * theme flag through the ThemeCache.darkTheme cache.
 */
package app.schedule;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import by.braverel.transport.R;

import app.repository.HolidayRepository;
import app.repository.SettingRepository;

import app.stop.Setting;
import app.stop.TransportType;

import app.ui.transport.LocaleManager;
import app.ui.transport.MinskTimeUtils;

import transit.model.Holiday;

import org.threeten.bp.DayOfWeek;

import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;

import kotlin.ranges.IntRange;

import theme.ThemeCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public abstract class RoutePagerAdapter extends FragmentStatePagerAdapter {
    public final TransportType transportType;
    public final DayOfWeek[] weekdays;
    /**
     * Holidays of this transport type keyed by tab index; only weekdays that have at least one
     * holiday get an entry.
     */
    public Map<Integer, ? extends List<Holiday>> timesByTab;
    public TabRange tabPosition;

    /**
     * startIndex is the tab of today's schedule weekday; endIndex is the tab of the weekday whose
     * schedule applies today.
     */
    public final class TabRange {
        public final int endIndex;
        public final int startIndex;

        public TabRange(int i, int i2) {

            this.startIndex = i;
            this.endIndex = i2;
        }
    }

    public RoutePagerAdapter(FragmentManager fragmentManager, TransportType transportType2) {
        super(fragmentManager);
        this.transportType = transportType2;
        // DayOfWeek.values() runs Monday to Sunday, so a day's tab index is its getValue() minus
        // one.
        this.weekdays = DayOfWeek.values();
        // Must lie in 1..7, since DayOfWeek.of at the end of the constructor throws for any other
        // value.
        int scheduleDayOfWeek = MinskTimeUtils.INSTANCE.getScheduleDayOfWeek();
        HolidayRepository holidayRepository = HolidayRepository.INSTANCE;
        Iterable<Holiday> all = holidayRepository.getAll();
        ArrayList arrayList = new ArrayList();
        for (Holiday holiday : all) {
            if (transportType2 == holiday.transport) {
                arrayList.add(holiday);
            }
        }
        Map linkedHashMap = new LinkedHashMap();
        // Groups the filtered holidays by ISO weekday in repository order; two holidays falling on
        // Fridays both land in the list under key 5.
        for (Object obj : (List) arrayList) {
            Integer value = ((Holiday) obj).date.getDayOfWeek().getValue();
            int intValue = value.intValue();
            Object obj2 = linkedHashMap.get(intValue);
            if (obj2 == null) {
                obj2 = new ArrayList();
                linkedHashMap.put(intValue, obj2);
            }
            ((List) obj2).add(obj);
        }
        // weekday value -> tab index, Integer.MIN_VALUE when no tab matches
        Map linkedHashMap2 = new LinkedHashMap();
        // Linear search for the tab showing each weekday key; key 5 stops at index 4, and
        // Integer.MIN_VALUE stands in when no tab matches.
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            Object num = null;
            DayOfWeek[] scheduleHelperArr = this.weekdays;
            Intrinsics.checkNotNullParameter(scheduleHelperArr, "<this>");
            Iterator it = new IntRange(0, scheduleHelperArr.length - 1).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = ((IntIterator) it).next();
                if (this.weekdays[((Number) next).intValue()].getValue() == ((Number) entry.getKey()).intValue()) {
                    num = next;
                    break;
                }
            }
            Integer num2 = (Integer) num;
            linkedHashMap2.put(num2 != null ? num2 : Integer.MIN_VALUE, entry.getValue());
        }
        Map linkedHashMap3 = new LinkedHashMap();
        // Drops any group left under the Integer.MIN_VALUE key, so timesByTab holds real tab
        // indices only.
        for (Map.Entry entry2 : (Set<Map.Entry>) linkedHashMap2.entrySet()) {
            if (((Number) entry2.getKey()).intValue() != Integer.MIN_VALUE) {
                linkedHashMap3.put(entry2.getKey(), entry2.getValue());
            }
        }
        this.timesByTab = linkedHashMap3;
        // a holiday on today's date switches the schedule to its transfer day
        int transferDayOfWeek = scheduleDayOfWeek;
        // Only holidays on today's schedule weekday are checked; the first one whose date equals
        // the current date in the time zone used by MinskTimeUtils decides the transfer.
        Iterable iterable = (List) linkedHashMap.get(scheduleDayOfWeek);
        if (iterable != null) {
            Object next;
            Iterator it2 = iterable.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    next = null;
                    break;
                }
                next = it2.next();
                if (Intrinsics.areEqual(((Holiday) next).date, MinskTimeUtils.INSTANCE.getCurrentLocalDate(MinskTimeUtils.INSTANCE.getNowDateTime()))) {
                    break;
                }
            }
            Holiday holiday2 = (Holiday) next;
            if (holiday2 != null) {
                transferDayOfWeek = holiday2.transferDay;
            }
        }
        // Example: a schedule day of 3 with a matching holiday whose transferDay is 6 gives
        // TabRange(2, 5); with no matching holiday both indices are 2.
        this.tabPosition = new TabRange(ArraysKt.indexOf(this.weekdays, DayOfWeek.of(scheduleDayOfWeek)), ArraysKt.indexOf(this.weekdays, DayOfWeek.of(transferDayOfWeek)));
    }

    @Override
    public final int getCount() {
        // DayOfWeek has seven constants, so there are seven pages.
        return this.weekdays.length;
    }

    @Override
    public final String getPageTitle(int i) {
        // Upper-casing uses the app's current locale rather than the device default, since case
        // mapping differs by locale.
        String upperCase = MinskTimeUtils.INSTANCE.getShortDayOfWeekName(this.weekdays[i].getValue()).toUpperCase(LocaleManager.INSTANCE.getCurrentLocale());
        Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(locale)");
        return upperCase;
    }

    /**
     * Returns the range set by the constructor; if the field is null, a Kotlin
     * uninitialized-property exception is thrown instead.
     */
    public final TabRange getTabPosition() {
        TabRange tabRange = this.tabPosition;
        if (tabRange != null) {
            return tabRange;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tabPosition");
        throw null;
    }

    /**
     * Highlights a tab: bold name, a one-pixel zero-offset shadow in a theme-dependent color, and
     * full opacity.
     */
    public final void styleTabView(View view) {
        TextView textView = (TextView) view.findViewById(R.id.tab_name);
        if (textView != null) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        if (textView != null) {
            // The theme flag is read from settings once and cached; a failed read leaves it false,
            // selecting the light colors.
            if (ThemeCache.darkTheme == null) {
                Boolean valueOf = Boolean.FALSE;
                try {
                    SettingRepository settingRepository = SettingRepository.INSTANCE;
                    valueOf = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
                } catch (Exception unused) {
                }
                ThemeCache.darkTheme = valueOf;
            }
            Boolean bool = ThemeCache.darkTheme;
            Intrinsics.checkNotNull(bool);
            textView.setShadowLayer(1.0f, 0.0f, 0.0f, ContextCompat.getColor(textView.getContext(), bool.booleanValue() ? R.color.colorPrimary_Light : R.color.colorDark));
        }
        // Opacity is reset even when the view has no tab_name child.
        view.setAlpha(1.0f);
    }
}
