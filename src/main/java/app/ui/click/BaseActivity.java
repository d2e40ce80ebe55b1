/*
 * Restores and saves a set of map and trip screen values held in static `AppState` fields.
 * `onCreate` reads each value from shared preferences as JSON through Gson, and `onPause` writes
 * the same thirteen keys back, so state left by one activity is picked up by the next. The key
 * names and types in the two methods must stay matched: a value written as one type and read as
 * another makes the whole restore fail. `attachBaseContext` and `applyOverrideConfiguration` shape
 * the context and configuration. `setupToolbar` wires the up arrow to back navigation, and
 * `sendFeedback` tries two mail intents before posting an error event.
 */
package app.ui.click;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.transit.FixedTimeWithWeekend;
import app.transit.SearchParams;
import app.transit.SelectedMapPoint;
import app.transit.SelectedMarker;
import app.transit.StopsOnMap;
import app.ui.transport.LocaleManager;

import by.braverel.transport.R;
import by.braverel.transport.app.App;

import com.google.android.gms.maps.model.CameraPosition;

import com.google.gson.Gson;

import event.UpdateEvent;

import org.greenrobot.eventbus.EventBus;

import state.AppState;
import state.RouteShapesToken;
import state.TripsToken;

import theme.ThemeCache;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/** Base activity that restores the saved app state and applies the selected locale. */
public abstract class BaseActivity extends AppCompatActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeCache.apply(this);
        // All thirteen values are parsed into locals first and copied into `AppState` only after
        // every parse succeeds. A corrupt entry therefore leaves `AppState` as it was, and the
        // catch below then wipes the preferences.
        try {
            SelectedMarker selectedMarker;
            FixedTimeWithWeekend fixTime;
            StopsOnMap stops;
            List polylineOnMap;
            boolean isActiveTrip;
            SelectedMapPoint selectedPoint;
            SelectedMapPoint fromPoint;
            SelectedMapPoint toPoint;
            List trips;
            SearchParams searchParams;
            CameraPosition position;
            boolean isTileShown;
            boolean isOnline;
            // A missing key gives null for that field. `onPause` writes Gson's "null" text for
            // null fields, and Gson parses that text back to null, so a null survives a save and
            // restore.
            String string1 = App.accessors.getPreferences().getString("selected_marker", null);
            if (string1 != null) {
                selectedMarker = App.accessors.getGson().fromJson(string1, SelectedMarker.class);
            } else {
                selectedMarker = null;
            }

            String string2 = App.accessors.getPreferences().getString("fix_time", null);
            if (string2 != null) {
                fixTime = App.accessors.getGson().fromJson(string2, FixedTimeWithWeekend.class);
            } else {
                fixTime = null;
            }

            String string3 = App.accessors.getPreferences().getString("stops_on_map", null);
            if (string3 != null) {
                stops = App.accessors.getGson().fromJson(string3, StopsOnMap.class);
            } else {
                stops = null;
            }

            String string4 = App.accessors.getPreferences().getString("route_shapes", null);
            if (string4 != null) {
                // The token supplies the full generic list type, so Gson builds typed elements.
                // With a raw `List` class the elements would come back as generic maps.
                polylineOnMap = (List) App.accessors.getGson().fromJson(string4, new RouteShapesToken().getType());
            } else {
                polylineOnMap = null;
            }

            // The default is the text "false", so a missing key restores false. A stored value is
            // the JSON literal written by `onPause`, such as "true".
            String string5 = App.accessors.getPreferences().getString("is_selected_active", "false");
            Boolean activeValue;
            // Parsing with `boolean.class` returns a boxed Boolean, which is null when the stored
            // text is "null". That case also ends up false.
            if (string5 != null && (activeValue = App.accessors.getGson().fromJson(string5, boolean.class)) != null) {
                isActiveTrip = activeValue;
            } else {
                isActiveTrip = false;
            }

            String string6 = App.accessors.getPreferences().getString("selected_point", null);
            if (string6 != null) {
                selectedPoint = App.accessors.getGson().fromJson(string6, SelectedMapPoint.class);
            } else {
                selectedPoint = null;
            }

            String string7 = App.accessors.getPreferences().getString("from_point", null);
            if (string7 != null) {
                fromPoint = App.accessors.getGson().fromJson(string7, SelectedMapPoint.class);
            } else {
                fromPoint = null;
            }

            String string8 = App.accessors.getPreferences().getString("to_point", null);
            if (string8 != null) {
                toPoint = App.accessors.getGson().fromJson(string8, SelectedMapPoint.class);
            } else {
                toPoint = null;
            }

            String string9 = App.accessors.getPreferences().getString("trips", null);
            if (string9 != null) {
                trips = (List) App.accessors.getGson().fromJson(string9, new TripsToken().getType());
            } else {
                trips = null;
            }

            String string10 = App.accessors.getPreferences().getString("search_params", null);
            if (string10 != null) {
                searchParams = App.accessors.getGson().fromJson(string10, SearchParams.class);
            } else {
                searchParams = null;
            }

            String string11 = App.accessors.getPreferences().getString("position", null);
            if (string11 != null) {
                position = App.accessors.getGson().fromJson(string11, CameraPosition.class);
            } else {
                position = null;
            }

            String string12 = App.accessors.getPreferences().getString("is_tile_shown", "false");
            Boolean tileValue;
            if (string12 != null && (tileValue = App.accessors.getGson().fromJson(string12, boolean.class)) != null) {
                isTileShown = tileValue;
            } else {
                isTileShown = false;
            }

            // Unlike the other two flags, `is_online_on` defaults to true, both when the key is
            // missing and when it parses to null.
            String string13 = App.accessors.getPreferences().getString("is_online_on", "true");
            isOnline = true;
            if (string13 != null) {
                Boolean onlineValue = App.accessors.getGson().fromJson(string13, boolean.class);
                if (onlineValue != null) {
                    isOnline = onlineValue;
                }
            }

            // This is the only place `AppState` is assigned. It therefore receives either the full
            // restored set or, after any failure above, nothing at all.
            AppState appState = AppState.INSTANCE;
            AppState.selectedMarker = selectedMarker;
            AppState.fixedTime = fixTime;
            AppState.stopsOnMap = stops;
            AppState.shapes = polylineOnMap;
            AppState.showMarkerInfo = isActiveTrip;
            AppState.selectedPoint = selectedPoint;
            AppState.fromPoint = fromPoint;
            AppState.toPoint = toPoint;
            AppState.trips = trips;
            AppState.searchParams = searchParams;
            AppState.savedCameraPosition = position;
            AppState.isGridMode = isTileShown;
            AppState.isOnlineOn = isOnline;
        } catch (final Exception e) {
            // Any exception, for example a `JsonSyntaxException` from a value that does not match
            // its target type, clears every entry of this preferences store. The next `onCreate`
            // then starts from the defaults.
            App.accessors.getPreferences().edit().clear().apply();
        }
    }

    @Override public final void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        // The context returned by `LocaleManager.wrapContext` becomes this activity's base, so all
        // of its resource lookups go through the wrapped context.
        Context wrapper = LocaleManager.wrapContext(newBase);
        super.attachBaseContext(wrapper);
    }

    @Override public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        Context baseContext = getBaseContext();
        Intrinsics.checkNotNullExpressionValue(baseContext, "baseContext");
        // Only devices below API 26 get this reset. On newer devices, and whenever the override is
        // null, the override goes to super unchanged.
        if (overrideConfiguration != null && Build.VERSION.SDK_INT < 26) {
            // Take the base configuration but keep the requested ui mode
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(baseContext.getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override public final void onPause() {
        super.onPause();
        // All thirteen `AppState` values are written on every pause, so the `onCreate` of the next
        // activity reads what this one left. `apply` commits asynchronously and does not block the
        // pause.
        App.Accessors accessors1 = App.accessors;
        SharedPreferences.Editor edit = accessors1.getPreferences().edit();
        Intrinsics.checkNotNullExpressionValue(edit, "editor");
        Gson jsonMapper = accessors1.getGson();
        AppState appState4 = AppState.INSTANCE;
        edit.putString("selected_marker", jsonMapper.toJson(AppState.selectedMarker));
        edit.putString("fix_time", jsonMapper.toJson(AppState.fixedTime));
        edit.putString("stops_on_map", jsonMapper.toJson(AppState.stopsOnMap));
        edit.putString("route_shapes", jsonMapper.toJson(AppState.shapes));
        // `showMarkerInfo` is stored under `is_selected_active`, and `onCreate` reads that key
        // back into the same field. The key name and the field name differ.
        edit.putString("is_selected_active", jsonMapper.toJson(AppState.showMarkerInfo));
        edit.putString("selected_point", jsonMapper.toJson(AppState.selectedPoint));
        edit.putString("from_point", jsonMapper.toJson(AppState.fromPoint));
        edit.putString("to_point", jsonMapper.toJson(AppState.toPoint));
        edit.putString("trips", jsonMapper.toJson(AppState.trips));
        edit.putString("search_params", jsonMapper.toJson(AppState.searchParams));
        edit.putString("position", jsonMapper.toJson(AppState.savedCameraPosition));
        // `isGridMode` is stored under `is_tile_shown`, matching the key `onCreate` reads into it.
        edit.putString("is_tile_shown", jsonMapper.toJson(AppState.isGridMode));
        edit.putString("is_online_on", jsonMapper.toJson(AppState.isOnlineOn));
        edit.apply();
    }

    /**
     * The layout must already contain a `Toolbar` with this id. Otherwise `findViewById` returns
     * null and the `setNavigationOnClickListener` call below throws `NullPointerException`.
     */
    public final void setupToolbar(int toolbarId) {
        Toolbar toolbar1 = (Toolbar) findViewById(toolbarId);
        setSupportActionBar(toolbar1);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean show = true;
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.show();
        }
        // `ToolbarClickListener` case 0 calls `onBackPressed` on this activity, so the up arrow
        // behaves like the back button.
        toolbar1.setNavigationOnClickListener(new ToolbarClickListener(this, 0));
    }

    public final void sendFeedback() {
        try {
            // `SENDTO` with a mailto URI limits the handlers to mail apps. When none is installed,
            // `startActivity` throws and control moves to the fallback below.
            Intent intent1 = new Intent("android.intent.action.SENDTO");
            Uri parse = Uri.parse("mailto:feedback@mail.example");
            intent1.setData(parse);
            intent1.putExtra("android.intent.extra.SUBJECT", getString(R.string.action_feedback));
            startActivity(intent1);
        } catch (final Exception e) {
            try {
                // The fallback is a plain-text `SEND` carrying the contact address from resources.
                // Any app that accepts shared text can handle it.
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                intent2.putExtra("android.intent.extra.EMAIL", new String[] {getString(R.string.policy_contact_email)});
                intent2.putExtra("android.intent.extra.SUBJECT", getString(R.string.action_feedback));
                startActivity(intent2);
            } catch (Exception e2) {
                // When neither intent finds a handler, an `UpdateEvent` carrying the email error
                // string is posted on the default `EventBus`. Whether anything is shown depends on
                // its subscribers.
                EventBus.getDefault().post(new UpdateEvent(3, R.string.email_error_message, false));
            }
        }
    }
}
