/*
 * Builds the nearest-departures panel for one stop. onCreateView reads the stop id and an optional
 * fixed time from its arguments and queries scheduled departures in a window around now or the
 * fixed time. It merges these with recent online scoreboard departures, sorts them and inflates
 * one row per departure. Rows before the reference time are dimmed and counted, so the list can be
 * scrolled past them once layout is done; addFixTimeRow inserts a marker row for a fixed time and
 * shares that scroll bookkeeping through the instance fields. onResume and onPause start and
 * cancel the scoreboard fetcher, and the static helper adds or removes the fragment under one tag
 * based on the selected map marker.
 */
package app.nearest;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableKt;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.braverel.transport.R;
import by.braverel.transport.app.App;

import app.repository.EntityRepository;
import app.repository.HolidayWeekdayLoader;
import app.repository.SettingRepository;
import app.repository.StopRepository;

import app.ui.ActionClickListener;
import app.ui.TimeSelectClickListener;
import app.ui.TripActionClickListener;
import app.ui.click.SettingClickListener;
import app.ui.dialog.SwitchClickListener;
import app.ui.transport.MinskTimeUtils;
import app.ui.transport.TransportViews;

import app.stop.Setting;
import app.stop.StopType;
import app.stop.TransportGroup;
import app.stop.TransportType;

import app.transit.FixedTimeWithWeekend;
import app.transit.NearestRoute;
import app.transit.ScoreboardNearestInfo;
import app.transit.Scoreboards;
import app.transit.SelectedMarker;

import app.transport.updatedata.ScoreboardFetcher;

import theme.ThemeCache;

import state.AppState;

import app.scroll.ScrollRunnable;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;

import org.threeten.bp.Instant;

import transit.model.Holiday;
import transit.model.Stop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NearestRouteFragment extends Fragment {

    /**
     * Shared helper that adds or removes this fragment through a FragmentManager; it holds no
     * state of its own.
     */
    public static final NearestRouteHelper helper = new NearestRouteHelper();

    /**
     * Set only when onCreateView finds the stop; it stays unset after an early null return, which
     * makes onResume skip scheduling.
     */
    public Stop stop;

    /**
     * Integer.MIN_VALUE means no fixed time, so departures are counted from the current time.
     */
    public int fixTime = Integer.MIN_VALUE;
    public int weekday = Integer.MIN_VALUE;
    /**
     * Set once the fixed-time marker row has been inserted in the middle of the list, so it is
     * inserted only once.
     */
    public boolean fixTimeAdded;

    public ArrayList<Pair<Stop, Integer>> timeSlots;

    /**
     * Number of dimmed past rows since the scroll target was last set; a non-zero count tells the
     * next current row to record where scrolling should stop.
     */
    public int disabledRunLength;
    /**
     * Width of the last shown header section (online or filter); onCreateView compares it with
     * contentWidth to decide whether to widen the scroll view.
     */
    public int sectionWidth;
    /**
     * Widest measured row so far; zero after the loop means no row was added.
     */
    public int contentWidth;
    /**
     * Pixel offset the scroll view is moved to after layout; it is zero until past rows are found
     * or online routes first appear.
     */
    public int scrollTarget;
    /**
     * Remembers that online routes were already shown, so scrollTarget is reset to zero only on
     * their first appearance.
     */
    public boolean routesShown;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // getInt returns 0 when the key is missing, so a fragment without arguments looks up stop
        // id 0.
        final int stopId = requireArguments().getInt("stop_id");
        final Stop stop = StopRepository.INSTANCE.getById(stopId);
        if (stop == null) {
            // Returning null leaves the fragment without a view.
            return null;
        }
        this.stop = stop;

        fixTime = requireArguments().getInt("fix_time", Integer.MIN_VALUE);
        // Without an explicit weekday, the current schedule day of week is used.
        weekday = requireArguments().getInt("weekday", MinskTimeUtils.INSTANCE.getScheduleDayOfWeek());

        final String[] intervalCodes = SettingRepository.getSettingByCode(Setting.SETTING_TIME_INTERVAL).getArrayValue();
        final List<Integer> intervals = new ArrayList<>(intervalCodes.length);
        for (final String s : intervalCodes) {
            // Each setting code loses its first character and the rest is parsed as minutes; a
            // code with no digits after that character throws NumberFormatException. At least two
            // entries are needed because entries 0 and 1 are read below.
            intervals.add(Integer.parseInt(s.substring(1)));
        }

        final int startTime;
        if (fixTime != Integer.MIN_VALUE) {
            startTime = fixTime;
        } else {
            startTime = MinskTimeUtils.INSTANCE.toMinutes(MinskTimeUtils.INSTANCE.getNowTime());
        }
        // Window of minutes around the start. For example, start 600 with intervals 5 and 30 gives
        // time1 595 and time2 630, and startTime is passed as well so the repository can work out
        // each delta.
        final int time1 = startTime - intervals.get(0);
        final int time2 = startTime + intervals.get(1);

        final List<Holiday> holidays;
        try {
            // runBlocking blocks the calling thread until the holiday loader finishes; an
            // interrupt is rethrown as IllegalStateException.
            holidays = BuildersKt.<List<Holiday>>runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> new HolidayWeekdayLoader(weekday).load(cont));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Sizes the map so that all holidays fit under the 0.75 load factor, with a floor of 16.
        // For example, 3 holidays give 3 / 0.75 + 1 = 5, so 16 is used.
        final int holidayCapacity = (int) (holidays.size() / 0.75f) + 1;
        final Map<TransportType, Holiday> holidaysByTransport = new LinkedHashMap<>(holidayCapacity < 16 ? 16 : holidayCapacity);
        for (final Holiday holiday : holidays) {
            // A later holiday for the same transport replaces an earlier one.
            holidaysByTransport.put(holiday.transport, holiday);
        }
        final Map<TransportType, Integer> transferDays = new LinkedHashMap<>();
        for (final Map.Entry<TransportType, Holiday> entry : holidaysByTransport.entrySet()) {
            // Each transport with a holiday gets its own transfer day, which replaces the weekday
            // in that transport's schedule query and click listeners.
            transferDays.put(entry.getKey(), entry.getValue().transferDay);
        }

        final List<TransportType> shownTransport = (List<TransportType>) SettingRepository.getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT).getTransportTypes();
        // Related transport types are added whenever their base type is enabled, so express,
        // regional and regional minibus routes follow the bus, region and minibus settings.
        if (shownTransport.contains(TransportType.BUS)) {
            shownTransport.add(TransportType.EXPRESS);
        }
        if (shownTransport.contains(TransportType.REGION)) {
            shownTransport.add(TransportType.REGIONAL_REGION);
        }
        if (shownTransport.contains(TransportType.MINIBUS)) {
            shownTransport.add(TransportType.REGIONAL_MINIBUS);
        }
        final Scoreboards scoreboards = AppState.scoreboards.get();
        final ScoreboardNearestInfo scoreboardInfo;
        // Online data is used only for this stop and while it is less than a minute old
        if (AppState.isOnlineOn && AppState.fixedTime == null && scoreboards != null && !(scoreboards.stopId != this.stop.id || Instant.now().toEpochMilli() - scoreboards.timeMilli >= 60000L)) {
            scoreboardInfo = scoreboards.info;
        } else {
            scoreboardInfo = null;
        }

        List<TransportGroup> transports;
        // Collects every transport type that the scoreboard reports for any group; these types are
        // taken out of the scheduled query below.
        transports = scoreboardInfo == null ? null : scoreboardInfo.updateTypes;
        List nonShownTypes;
        if (transports != null) {
            List types = new ArrayList();
            for (final TransportGroup list : transports) {
                types.addAll(list.getTransports());
            }

            nonShownTypes = types;
        } else {
            nonShownTypes = null;
        }
        if (nonShownTypes == null) {
            nonShownTypes = CollectionsKt.emptyList();
        }

        // Keeps the enabled types that have no online data, preserving their order.
        final ArrayList shownTypes = new ArrayList();
        for (final TransportType type : shownTransport) {
            if (!nonShownTypes.contains(type)) {
                shownTypes.add(type);
            }
        }

        final List mutableRemaining = CollectionsKt.toMutableList(shownTypes);
        List firstPartRoutes;
        // Without transfer days a single query covers all remaining types on the weekday.
        if (transferDays.isEmpty()) {
            firstPartRoutes = EntityRepository.INSTANCE.getNearestRoutesByStopIdAndTimePeriod(this.stop.id, String.valueOf(this.weekday), time1, time2, startTime, mutableRemaining);
        } else {
            final List<NearestRoute> merged = new ArrayList<>();

            for (final Map.Entry<TransportType, Integer> entry : transferDays.entrySet()) {
                final TransportType transportType = entry.getKey();
                // remove returns false for types that are disabled or covered online, so those
                // types are not queried; each type that is queried is taken out of the remaining
                // list.
                if (mutableRemaining.remove(transportType)) {
                    merged.addAll(EntityRepository.INSTANCE.getNearestRoutesByStopIdAndTimePeriod(this.stop.id, String.valueOf(entry.getValue().intValue()), time1, time2, startTime, CollectionsKt.listOf(entry.getKey())));
                }
            }

            if (!mutableRemaining.isEmpty()) {
                // Types without a transfer day are queried together on the normal weekday.
                merged.addAll(EntityRepository.INSTANCE.getNearestRoutesByStopIdAndTimePeriod(this.stop.id, String.valueOf(this.weekday), time1, time2, startTime, mutableRemaining));
            }
            firstPartRoutes = merged;
        }

        List routes;
        List scoreboardRoutes = scoreboardInfo == null ? null : scoreboardInfo.nearestRoutes;
        if (scoreboardRoutes != null) {
            final List inInterval = new ArrayList();
            for (Object element : scoreboardRoutes) {
                // Online departures further ahead than the look-ahead interval are dropped. For
                // example, with interval 30 a delta of 31 is removed, while 30 and any negative
                // delta are kept.
                if (((NearestRoute) element).delta <= intervals.get(1)) {
                    inInterval.add(element);
                }
            }

            ArrayList result = new ArrayList();
            for (Object element : inInterval) {
                // Online departures of disabled transport types are dropped.
                if (shownTransport.contains(((NearestRoute) element).transport)) {
                    result.add(element);
                }
            }
            routes = result;
        } else {
            routes = null;
        }

        if (routes == null) {
            routes = CollectionsKt.emptyList();
        }

        // When the stop has a route filter, a departure is kept only if its route number without a
        // trailing "*" is listed for its transport. Transports missing from the filter map lose
        // all their departures.
        Map<TransportType, List<String>> filteredRoutes = StopRepository.INSTANCE.getFilteredRoutes(stop.id);
        boolean filtered = filteredRoutes != null && !filteredRoutes.isEmpty();
        if (filtered) {
            List<NearestRoute> filteredFetched = new ArrayList<>();
            for (NearestRoute route1 : (List<NearestRoute>) firstPartRoutes) {
                List<String> list = filteredRoutes.get(route1.transport);
                if (list != null && list.contains(StringsKt.removeSuffix(route1.routeNum, "*"))) {
                    filteredFetched.add(route1);
                }
            }

            List<NearestRoute> filteredScoreboard = new ArrayList<>();
            for (NearestRoute route1 : (List<NearestRoute>) routes) {
                List<String> list = filteredRoutes.get(route1.transport);
                if (list != null && list.contains(StringsKt.removeSuffix(route1.routeNum, "*"))) {
                    filteredScoreboard.add(route1);
                }
            }
            routes = filteredScoreboard;
            firstPartRoutes = filteredFetched;
        }

        if (scoreboardInfo == null) {
            routesShown = false;
        } else if (!((List<NearestRoute>) routes).isEmpty() && !routesShown) {
            scrollTarget = 0;
            routesShown = true;
        }

        ArrayList finalRoutes = (ArrayList) CollectionsKt.toMutableList((List) routes);
        // Without online departures the list is just the scheduled ones, unchanged.
        if (finalRoutes.isEmpty()) {
            finalRoutes.addAll(firstPartRoutes);
        } else {
            // Scheduled routes next to online ones: zero delta becomes -2, negative deltas are scaled by 10
            List<NearestRoute> onlineList = new ArrayList<>();
            for (NearestRoute route1 : (List<NearestRoute>) firstPartRoutes) {
                int delta = route1.delta;
                // For example, deltas 0, -3 and 7 become -2, -30 and 7.
                int dist = delta == 0 ? -2 : (delta < 0 ? delta * 10 : delta);
                onlineList.add(NearestRoute.copy(route1, null, null, dist, 3583));
            }

            finalRoutes.addAll(onlineList);
        }

        // sortedWith returns a new list and is stable. Ties on sortIndex are ordered by route
        // number as a string, so "10" comes before "2".
        List<NearestRoute> finalSortedList = CollectionsKt.sortedWith((List<NearestRoute>)
                finalRoutes, ComparisonsKt.<NearestRoute>compareBy(
                        SortIndexProperty.sortIndex, RouteNumProperty.routeNumProperty));

        View rootView = inflater.inflate(R.layout.fragment_nearest_route, container, false);
        boolean online = SettingRepository.getSettingByCode(Setting.SETTING_ONLINE_SCOREBOARD).getBoolean();
        // With nothing to list, no fixed time, no filter and the online setting off, the bare
        // layout is returned with no rows or sections.
        if (finalSortedList.isEmpty() && fixTime == Integer.MIN_VALUE && !filtered && !online) {
            return rootView;
        }

        if (container != null) {
            // The top margin leaves room for the action bar unless the app is in full-screen mode.
            final int verticalMargin = TransportViews.INSTANCE.isFullScreenMode() ? 0 : TransportViews.INSTANCE.getActionBarHeight();

            View stopFragment = container.findViewById(R.id.stop_fragment);
            // The bottom margin equals the stop panel's height minus the shadow size, so this
            // panel ends where the stop panel's shadow begins.
            int bottomMargin = TransportViews.INSTANCE.measureViewHeight(stopFragment) - (int) getResources().getDimension(R.dimen.shadow_size);

            final ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            // Margins are applied only when the generated layout params support them; otherwise
            // the layout keeps its inflated position.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, verticalMargin, 0, bottomMargin);
                rootView.requestLayout();
            }
        }

        final LinearLayout routeLayout = rootView.findViewById(R.id.nearest_route_layout);
        routeLayout.removeAllViews();

        // The online section appears only with the online setting on, no fixed time and a stop
        // that is not a metro stop.
        if (online && fixTime == Integer.MIN_VALUE && this.stop.type != StopType.METRO) {
            final LinearLayout onlineNearestRoutes = rootView.findViewById(R.id.online_nearest_routes);
            onlineNearestRoutes.setVisibility(View.VISIBLE);

            if (!AppState.isOnlineOn) {
                // The icon shows the off state when the online setting is enabled but online mode
                // is currently off.
                final ImageView imageView = (ImageView) rootView.findViewById(R.id.online_icon);
                imageView.setImageResource(R.drawable.online_off);
            }
            onlineNearestRoutes.setOnClickListener(new SettingClickListener(this, 5));
            TransportViews.INSTANCE.setSelectableBackground(onlineNearestRoutes);
            final int sectionOnlineWidth = TransportViews.INSTANCE.measureViewWidth(onlineNearestRoutes);
            this.sectionWidth = sectionOnlineWidth;
        }

        if (filteredRoutes != null && !filteredRoutes.isEmpty()) {
            final LinearLayout filteredRoute = rootView.findViewById(R.id.nearest_route_data_filtered_route);
            filteredRoute.setVisibility(View.VISIBLE);
            TransportViews.INSTANCE.setSelectableBackground(filteredRoute);
            filteredRoute.setOnClickListener(new SwitchClickListener(this, 1));
            final int sectionFilteredWidth = TransportViews.INSTANCE.measureViewWidth(filteredRoute);
            // This overwrites the online section's width when both sections are shown, so
            // sectionWidth ends up as the filter section's width.
            this.sectionWidth = sectionFilteredWidth;
        }

        for (NearestRoute route : finalSortedList) {
            // When a fixed time is set, startTime equals fixTime, so the marker goes before the
            // first scheduled route with delta >= 0. For example, with fixTime 600, delta -4 (596)
            // is skipped and delta 3 (603) gets the marker above it. Online routes never trigger
            // it.
            if (!route.isOnline
                    && fixTime != Integer.MIN_VALUE
                    && startTime + route.delta >= fixTime
                    && !fixTimeAdded) {
                addFixTimeRow(routeLayout, fixTime, weekday);
                fixTimeAdded = true;
            }

            final Integer transportDay = transferDays.get(route.transport);
            // The click listener uses the transport's transfer day when it has one, so the route's
            // timetable opens on the same day that was queried.
            final int routeWeekday = transportDay == null ? weekday : transportDay;

            // Inflating with a null parent means the item's root layout params from XML are not
            // applied.
            final View routeDataLayout = getLayoutInflater().inflate(R.layout.item_nearest_route, null, false);
            TransportViews.INSTANCE.setSelectableBackground(routeDataLayout);
            final Bitmap bitmap = route.transport.getBitmap();
            final String routeNum = route.routeNum;

            final ImageView imageView = routeDataLayout.findViewById(R.id.nearest_route_image);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.small_image_width),
                    getResources().getDimensionPixelSize(R.dimen.small_image_height)
            );
            imageParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.image_margin), 0);
            imageView.setLayoutParams(imageParams);
            imageView.setImageBitmap(bitmap);

            final TextView nearestRouteNum = routeDataLayout.findViewById(R.id.nearest_route_num);
            nearestRouteNum.setText(routeNum);

            final TextView nearestRouteTime = routeDataLayout.findViewById(R.id.nearest_route_time);
            nearestRouteTime.setText(TransportViews.formatMinutes(requireContext(), route.delta, route.isOnline));

            if (!route.isOnline) {
                routeDataLayout.setOnClickListener(new ActionClickListener(this, route, routeWeekday));

                if (route.delta < 0) {
                    // A scheduled departure that is already past is dimmed and added to the
                    // current run of past rows.
                    routeDataLayout.setAlpha(0.6F);
                    ++disabledRunLength;
                }
            } else {
                if (route.isConnected) {
                    final ImageView onlineImage = (ImageView) routeDataLayout.findViewById(R.id.online_image);
                    onlineImage.setVisibility(View.VISIBLE);
                }

                // Online rows use a trip action instead of the schedule action, and only connected
                // ones show the online image.
                routeDataLayout.setOnClickListener(new TripActionClickListener(this, route, 3));
            }

            // This is the first row after a run of past rows. A scheduled row counts when delta >=
            // 0, an online row when delta >= -2. The scroll target is set to the list's height
            // before this row plus one divider (getDimension is already in px), which scrolls the
            // past rows out of view.
            if (disabledRunLength > 0 && (route.delta >= 0 || route.isOnline && route.delta >= -2)) {
                final int routeHeight = TransportViews.INSTANCE.measureViewHeight(routeLayout);
                final float thickness = getResources().getDimension(R.dimen.divider_thickness);
                this.scrollTarget = routeHeight + (int) thickness;
                disabledRunLength = 0;
            }

            final int routeWidth = TransportViews.INSTANCE.measureViewWidth(routeDataLayout);
            // The widest row decides the width of the scroll view below.
            if (routeWidth > contentWidth) {
                contentWidth = routeWidth;
            }

            routeLayout.addView(routeDataLayout);
        }

        if (fixTime != Integer.MIN_VALUE && !fixTimeAdded) {
            // If no route reached the fixed time, or the list is empty, the marker is appended at
            // the end.
            addFixTimeRow(routeLayout, fixTime, weekday);
        }

        boolean darkTheme;
        // The theme setting is read once and cached; any failure while reading it falls back to
        // the light theme.
        if (ThemeCache.darkTheme == null) {
            try {
                darkTheme = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
            } catch (final Exception e) {
                darkTheme = false;
            }

            ThemeCache.darkTheme = darkTheme;
        }
        Intrinsics.checkNotNull(ThemeCache.darkTheme);
        // The top border is shown only in the dark theme when the toolbar button fragment is
        // absent, and is made as wide as the route list.
        if (ThemeCache.darkTheme && getParentFragmentManager().findFragmentByTag("toolbar_button_fragment_tag") == null) {
            final View border = rootView.findViewById(R.id.top_border);
            border.setVisibility(View.VISIBLE);
            final ViewGroup.LayoutParams lp = border.getLayoutParams();
            lp.width = TransportViews.INSTANCE.measureViewWidth(routeLayout);
            border.setLayoutParams(lp);
        }

        final NestedScrollView nestedScrollView = rootView.findViewById(R.id.nearest_route_data_nested_scroll_view);
        nestedScrollView.setOnScrollChangeListener(new ScrollChangeListener(this));
        // A width of zero means no row was added, so there is nothing to size or scroll.
        if (contentWidth > 0) {
            // The scroll view is widened to the widest row only when the header section is
            // narrower.
            if (sectionWidth < contentWidth) {
                final ViewGroup.LayoutParams lp = nestedScrollView.getLayoutParams();
                lp.width = contentWidth;
                nestedScrollView.setLayoutParams(lp);
            }
            // Posting runs the scroll after the views have been laid out, when the offset in
            // scrollTarget can be reached.
            nestedScrollView.post(new ScrollRunnable(nestedScrollView, scrollTarget, 1));
        }

        if (contentWidth == 0 && fixTime == Integer.MIN_VALUE) {
            // With no rows and no fixed time the empty scroll view is removed from layout.
            nestedScrollView.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Builds a centred, clickable column with the short day name, the fixed-time icon and the
     * formatted time. It updates contentWidth and the scroll target the same way route rows do, so
     * callers must call it in list order.
     */
    public final void addFixTimeRow(LinearLayout parent, final int time, final int weekday) {
        final LinearLayout fixedTimeDataLayout = new LinearLayout(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        fixedTimeDataLayout.setLayoutParams(layoutParams);
        fixedTimeDataLayout.setOrientation(LinearLayout.VERTICAL);
        // Gravity value 1 is CENTER_HORIZONTAL.
        fixedTimeDataLayout.setGravity(1);
        final int margin = getResources().getDimensionPixelSize(R.dimen.image_margin);
        fixedTimeDataLayout.setPadding(margin, margin, margin, margin);

        final TextView timeCaption = new TextView(getContext());
        timeCaption.setTypeface(null, Typeface.BOLD);
        timeCaption.setGravity(Gravity.CENTER);
        timeCaption.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        timeCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        final MinskTimeUtils timeUtils = MinskTimeUtils.INSTANCE;
        timeCaption.setText(timeUtils.getShortDayOfWeekName(weekday));
        fixedTimeDataLayout.addView(timeCaption);

        final ImageView img = new ImageView(getContext());
        final LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.image_width),
                getResources().getDimensionPixelSize(R.dimen.image_height)
        );
        imgLayout.gravity = Gravity.CENTER;
        img.setLayoutParams(imgLayout);
        final Drawable draw = ContextCompat.getDrawable(App.accessors.getApp(), R.drawable.fixed_time);
        // The drawable is converted to a bitmap at its intrinsic size.
        Intrinsics.checkNotNull(draw);
        img.setImageBitmap(DrawableKt.toBitmap(draw, draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), null));

        fixedTimeDataLayout.addView(img);

        final TextView time1 = new TextView(getContext());
        time1.setTypeface(null, Typeface.BOLD);
        time1.setGravity(Gravity.CENTER);
        time1.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        time1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        time1.setText(timeUtils.formatMinutes(time, requireContext()));

        fixedTimeDataLayout.addView(time1);
        TransportViews.INSTANCE.setSelectableBackground(fixedTimeDataLayout);
        // Clicking the row opens time selection for this time and weekday.
        fixedTimeDataLayout.setOnClickListener(new TimeSelectClickListener(time, this, weekday, 1));

        final int rowWidth = TransportViews.INSTANCE.measureViewWidth(fixedTimeDataLayout);
        if (rowWidth > contentWidth) {
            contentWidth = rowWidth;
        }

        // After a run of past rows, the list scrolls to this marker's top. The parent height is
        // measured before the marker is added, and unlike route rows no divider thickness is
        // added.
        if (disabledRunLength > 0) {
            scrollTarget = TransportViews.INSTANCE.measureViewHeight(parent);
            disabledRunLength = 0;
        }

        parent.addView(fixedTimeDataLayout);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops scoreboard fetching while the panel is not visible.
        ScoreboardFetcher.INSTANCE.cancel();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // No stop means onCreateView returned early, so there is nothing to fetch for.
        if (stop == null) {
            return;
        }
        final ScoreboardFetcher fetcher = ScoreboardFetcher.INSTANCE;
        fetcher.schedule(stop.id);
    }

    public static final class NearestRouteHelper {

        /**
         * Removes the fragment registered under the shared tag, with the panel animations; nothing
         * happens when none is present.
         */
        public final void removeFragment(final FragmentManager manager) {
            final Fragment nearestFragment = manager.findFragmentByTag("nearest_route_fragment_tag");
            if (nearestFragment != null) {
                final FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_start, R.anim.exit_start);
                transaction.remove(nearestFragment);
                transaction.commit();
            }
        }

        public final void addFragment(final FragmentManager manager) {
            // Any existing panel is removed first, so at most one is added under the tag. Each
            // transaction is committed separately and runs in order.
            removeFragment(manager);
            final boolean tripShown = AppState.selectedMarker != null && AppState.showMarkerInfo;
            if (tripShown) {
                final StopType.Companion stopTypes = StopType.Companion;
                final SelectedMarker trip = AppState.selectedMarker;
                // A new panel is added only while a marker is selected, its info is shown and the
                // marker type is a stop.
                if (stopTypes.isStopMarker(trip == null ? null : trip.type)) {
                    final Fragment fragment = new NearestRouteFragment();
                    final Bundle bundle = new Bundle();
                    final SelectedMarker selectedTrip = AppState.selectedMarker;
                    Intrinsics.checkNotNull(selectedTrip);
                    bundle.putInt("stop_id", selectedTrip.id);
                    final FixedTimeWithWeekend fixedTime = AppState.fixedTime;
                    // A fixed time passes both its minutes and weekday, so the panel shows that
                    // moment instead of now.
                    if (fixedTime != null) {
                        bundle.putInt("fix_time", fixedTime.time);
                        bundle.putInt("weekday", fixedTime.weekday);
                    }

                    fragment.setArguments(bundle);
                    final FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_start, R.anim.exit_start);
                    transaction.add(R.id.main_activity, fragment, "nearest_route_fragment_tag");
                    transaction.commit();
                }
            }
        }
    }

    /**
     * Sort key selector returning the route's sortIndex, used first by compareBy in onCreateView.
     */
    public static final class SortIndexProperty implements Function1<NearestRoute, Comparable<?>> {
        public static final SortIndexProperty sortIndex = new SortIndexProperty();

        @Override
        public final Comparable<?> invoke(final NearestRoute receiver) {
            return receiver.sortIndex;
        }
    }

    /**
     * Secondary sort key selector returning the route number string, which orders equal sortIndex
     * values lexicographically.
     */
    public static final class RouteNumProperty implements Function1<NearestRoute, Comparable<?>> {
        public static final RouteNumProperty routeNumProperty = new RouteNumProperty();

        @Override
        public final Comparable<?> invoke(final NearestRoute receiver) {
            return receiver.routeNum;
        }
    }
}
