/*
 * RecyclerView adapter listing the entries of route.timesByWeekdaysByStopIds, each row showing
 * that entry's stop name and its next departure at or after the current time, taken from the times
 * stored under this.stopId. When the first entry has no times under this.stopId, a single
 * placeholder row is shown instead. Rows alternate between two theme-dependent background colors.
 * A tap on the name goes to ActionClickListener, and a tap on the time goes to
 * StopTimeClickListener, which opens a dialog.
 */
package app.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import by.braverel.transport.R;

import app.repository.SettingRepository;
import app.repository.StopRepository;

import app.ui.ActionClickListener;

import app.stop.Setting;

import app.transit.RouteScheduleData;
import app.transit.StopPoint;
import app.transit.TimesByWeekdaysByStopId;

import app.ui.transport.MinskTimeUtils;
import app.ui.transport.TransportViews;

import theme.ThemeCache;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import kotlin.jvm.internal.Intrinsics;

public final class StopListAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final FragmentManager fragmentManager;
    public final RouteScheduleData route;
    public final int stopId;
    public final int weekday;

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(StopListAdapter.this, "this$0");
        }
    }

    public StopListAdapter(Context context2, FragmentManager fragmentManager2, RouteScheduleData routeScheduleData, int i, int i2) {
        this.context = context2;
        this.fragmentManager = fragmentManager2;
        this.route = routeScheduleData;
        this.stopId = i;
        this.weekday = i2;
    }

    @Override
    public final int getItemCount() {
        // Only the first entry decides the mode, so the list must be non-empty; get(0) throws
        // otherwise.
        Map map = this.route.timesByWeekdaysByStopIds.get(0).timesByWeekdays;
        if (!map.keySet().contains(Integer.valueOf(this.stopId))) {
            return 1;
        }
        // In list mode every entry gets a row, even entries lacking this.stopId, which bind to the
        // empty-time view.
        return this.route.timesByWeekdaysByStopIds.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RecyclerView.ViewHolder viewHolder2 = viewHolder;
        // Rows whose root view is itself a TextView are left as inflated; all others are filled in
        // below.
        if (!(viewHolder2.itemView instanceof TextView)) {
            MinskTimeUtils minskTimeUtils = MinskTimeUtils.INSTANCE;
            // Current time in the same minute units as the map keys; it drives both the filter and
            // the waiting time shown.
            int minutes = minskTimeUtils.toMinutes(minskTimeUtils.getNowTime());
            List list = this.route.timesByWeekdaysByStopIds;
            // Times for this.stopId in row i's entry, keyed by minutes; null when that entry has
            // no such key.
            SortedMap map = (SortedMap<Integer, StopPoint>) ((TimesByWeekdaysByStopId) list.get(i)).timesByWeekdays.get(this.stopId);
            // times from now on, in ascending order
            Iterator sequence;
            if (map == null) {
                sequence = null;
            } else {
                Set set = map.entrySet();
                Intrinsics.checkNotNullParameter(set, "<this>");
                // The filter is lazy and the SortedMap iterates keys in ascending order, so the
                // first element is the next departure: with now 605 and keys 590, 610 and 640, it
                // is 610.
                Sequence setSequence = CollectionsKt.asSequence(set);
                MinTimeFilter minTimeFilter = new MinTimeFilter(minutes);
                Sequence filterSequence = SequencesKt.filter(setSequence, minTimeFilter);
                sequence = filterSequence.iterator();
            }
            // Even rows and odd rows get different backgrounds; the theme flag is cached exactly
            // as in RoutePagerAdapter.styleTabView.
            if (i % 2 == 0) {
                View view = viewHolder2.itemView;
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
                view.setBackgroundResource(bool.booleanValue() ? R.color.colorPrimary_Dark : R.color.colorPrimary_Light);
            } else {
                View view2 = viewHolder2.itemView;
                if (ThemeCache.darkTheme == null) {
                    Boolean valueOf2 = Boolean.FALSE;
                    try {
                        SettingRepository settingRepository2 = SettingRepository.INSTANCE;
                        valueOf2 = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
                    } catch (Exception unused2) {
                    }
                    ThemeCache.darkTheme = valueOf2;
                }
                Boolean bool2 = ThemeCache.darkTheme;
                Intrinsics.checkNotNull(bool2);
                view2.setBackgroundResource(bool2.booleanValue() ? R.color.colorDark : R.color.colorPrimaryDark_Light);
            }
            String localizedStopName = StopRepository.INSTANCE.getLocalizedStopNameById(((TimesByWeekdaysByStopId) list.get(i)).stopId);
            TextView textView = (TextView) viewHolder2.itemView.findViewById(R.id.stop_name);
            textView.setText(localizedStopName);
            TransportViews transportViews = TransportViews.INSTANCE;
            transportViews.setSelectableBackground(textView);
            textView.setOnClickListener(new ActionClickListener(this, list, i));
            // With no map or no remaining departure today, the time view is hidden (8 is
            // View.GONE) and the empty-time view shown (0 is View.VISIBLE).
            if (sequence == null || !sequence.hasNext()) {
                ((TextView) viewHolder2.itemView.findViewById(R.id.stop_time)).setVisibility(8);
                ((TextView) viewHolder2.itemView.findViewById(R.id.empty_stop_time)).setVisibility(0);
                return;
            }
            Map.Entry entry = (Map.Entry) sequence.next();
            // An asterisk marks a departure whose StopPoint has a fromStopId or toStopId other
            // than the Integer.MIN_VALUE sentinel.
            String str = (((StopPoint) entry.getValue()).fromStopId != Integer.MIN_VALUE || ((StopPoint) entry.getValue()).toStopId != Integer.MIN_VALUE) ? "*" : "";
            String formatMinutes = minskTimeUtils.formatMinutes(((Number) entry.getKey()).intValue(), this.context);
            // Clock time plus marker, a line break, then the wait; key 610 with now 605 passes 5
            // minutes to the wait formatter.
            String str2 = formatMinutes + str + "\n" + TransportViews.formatMinutes(this.context, ((Number) entry.getKey()).intValue() - minutes, false);
            TextView textView2 = (TextView) viewHolder2.itemView.findViewById(R.id.stop_time);
            // Visibility is set back explicitly because a recycled holder may have had this view
            // hidden for an earlier row.
            textView2.setVisibility(0);
            textView2.setText(str2);
            transportViews.setSelectableBackground(textView2);
            // The listener captures this row's next departure and index, so a tap opens details
            // for that exact departure.
            textView2.setOnClickListener(new StopTimeClickListener(entry, this, list, i));
            ((TextView) viewHolder2.itemView.findViewById(R.id.empty_stop_time)).setVisibility(8);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        int i = R.layout.weekday_tab_no_schedule;
        // Uses the same first-entry test as getItemCount so the row layout matches the mode;
        // viewType is ignored.
        View inflate = LayoutInflater.from(this.context).inflate(this.route.timesByWeekdaysByStopIds.get(0).timesByWeekdays.keySet().contains(Integer.valueOf(this.stopId)) ? R.layout.item_stop_with_time : i, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new ViewHolder(inflate);
    }
}
