/*
 * Fills a dialog view with the current trip search summary and one row per trip read from
 * AppState. Trips are first filtered by route, shape and App.cachedItems, and the filtered list
 * replaces AppState.trips before the rows are built. Rows get alternating backgrounds, optional
 * click handling and favorite icons. The class also supplies insertion-ordered sets, decrypts and
 * inflates byte payloads, and checks a Boolean task result.
 */
package app.routes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.braverel.transport.R;
import by.braverel.transport.app.App;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import app.repository.FavoriteRepository;
import app.repository.SettingRepository;
import app.repository.ShapeRepository;

import app.stop.ObjectType;
import app.stop.Setting;

import app.transit.Trip;

import app.ui.TripFavoriteClickListener;
import app.ui.click.ActionClickListener2;
import app.ui.dialog.StopTimeDialog;
import app.ui.transport.LocaleManager;
import app.ui.transport.MinskTimeUtils;
import app.ui.transport.TransportViews;

import theme.ThemeCache;

import kotlin.Triple;

import state.AppState;

import transit.model.Route;
import transit.model.Shape;

import org.threeten.bp.DayOfWeek;

import app.factory.SetProvider;

import org.threeten.bp.format.TextStyle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripListRenderer implements SetProvider {
    public void showTrips(View view, StopTimeDialog.Listener listener) {
        ViewGroup tripsLayout = (LinearLayout) view.findViewById(R.id.trips);
        // Clears rows from any earlier call so rendering again does not duplicate trips.
        tripsLayout.removeAllViews();
        TextView searchParamView = (TextView) view.findViewById(R.id.search_param);
        String searchParamText = "";
        if (AppState.searchParams != null) {
            String[] tripParams = view.getContext().getResources().getStringArray(R.array.array_trip_params);
            // startPosition indexes the trip-params array, so it must lie within that array's
            // bounds.
            StringBuilder builder = new StringBuilder().append(tripParams[AppState.searchParams.startPosition]);
            // The last entry carries no time; with a three-entry array and startPosition 2, the
            // text becomes the entry followed by ", " and the weekday name.
            if (AppState.searchParams.startPosition != tripParams.length - 1) {
                searchParamText = " " + MinskTimeUtils.INSTANCE.formatTime(AppState.searchParams.time, view.getContext());
            }
            // DayOfWeek.of needs a weekday from 1 to 7 and throws otherwise.
            searchParamText = builder.append(searchParamText).append(", ")
                    .append(DayOfWeek.of(AppState.searchParams.weekday).getDisplayName(TextStyle.FULL, LocaleManager.getCurrentLocale()))
                    .toString();
        }
        searchParamView.setText(searchParamText);
        // With neither search params nor trips, only the summary is cleared; the absent message
        // and the layout stay as they are.
        if (AppState.searchParams == null && (AppState.trips == null || AppState.trips.isEmpty())) {
            return;
        }
        TextView tripAbsentView = (TextView) view.findViewById(R.id.trip_absent);
        ArrayList<Trip> shownTrips;
        if (AppState.trips == null) {
            shownTrips = null;
        } else {
            shownTrips = new ArrayList<>();
            // Keeps trips whose routes all resolve and none of whose routes is hidden
            for (Object item : AppState.trips) {
                Trip trip = (Trip) item;
                // Example: three legs where one has no route and the other two routes both have
                // shapes gives 2 routes and 2 shapes, so the trip is kept; if one of those routes
                // had no shape, 2 would not equal 1 and the trip is dropped.
                int routesCount = 0;
                for (Triple<Route, Trip.Stops, Trip.Times> leg : trip.data) {
                    if (leg.getFirst() != null) {
                        routesCount++;
                    }
                }
                List<Route> routes = new ArrayList<>(trip.data.size());
                for (Triple<Route, Trip.Stops, Trip.Times> leg : trip.data) {
                    routes.add(leg.getFirst());
                }
                List<Shape> shapes = new ArrayList<>(routes.size());
                for (Route route : routes) {
                    // A leg without a route is looked up with Integer.MIN_VALUE instead of an id.
                    shapes.add(ShapeRepository.getByRouteId(route == null ? Integer.MIN_VALUE : route.id));
                }
                int shapesCount = 0;
                for (Shape shape : shapes) {
                    if (shape != null) {
                        shapesCount++;
                    }
                }
                if (routesCount == shapesCount) {
                    boolean hasHiddenRoute = false;
                    for (Triple<Route, Trip.Stops, Trip.Times> leg : trip.data) {
                        Route route = leg.getFirst();
                        // A single leg whose transport is in App.cachedItems excludes the whole
                        // trip.
                        if (route != null && App.cachedItems.contains(route.transport)) {
                            hasHiddenRoute = true;
                            break;
                        }
                    }
                    if (!hasHiddenRoute) {
                        shownTrips.add(trip);
                    }
                }
            }
        }
        // The filtered list replaces the shared state, so the loop below and later readers see
        // only kept trips, and a later call filters the already filtered list again.
        AppState.trips = shownTrips;
        if (shownTrips == null || shownTrips.isEmpty()) {
            tripAbsentView.setVisibility(View.VISIBLE);
        } else {
            tripAbsentView.setVisibility(View.GONE);
            int index = 0;
            for (Object item : AppState.trips) {
                Trip trip = (Trip) item;
                View tripView = TransportViews.INSTANCE.createTripView(trip, view.getContext());
                // index counts rendered rows, so the second, fourth and later even-numbered rows
                // get the alternate background.
                if (index % 2 != 0) {
                    // The theme flag is read once and cached in ThemeCache; if the setting lookup
                    // throws, light colors are used.
                    if (ThemeCache.darkTheme == null) {
                        Boolean darkTheme;
                        try {
                            darkTheme = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
                        } catch (Exception e) {
                            darkTheme = Boolean.FALSE;
                        }
                        ThemeCache.darkTheme = darkTheme;
                    }
                    tripView.setBackgroundResource(ThemeCache.darkTheme.booleanValue() ? R.color.colorDark : R.color.colorPrimaryDark_Light);
                }
                TransportViews.INSTANCE.setSelectableBackground(tripView);
                if (TransportViews.INSTANCE.isCompactViewType()) {
                    // Rows are clickable only in the compact view type.
                    tripView.setOnClickListener(new ActionClickListener2(trip, listener, 2));
                }
                ImageView favoriteImage = (ImageView) tripView.findViewById(R.id.favorite_trip_image);
                // The selected icon is set only for favorites; other rows keep the layout's
                // default image.
                if (FavoriteRepository.isFavorite(trip, ObjectType.TRIP)) {
                    favoriteImage.setImageResource(TransportViews.INSTANCE.getThemeAttrResource(view.getContext(), R.attr.icon_favorite_selected));
                }
                favoriteImage.setOnClickListener(new TripFavoriteClickListener(trip, favoriteImage, view));
                tripsLayout.addView(tripView);
                index++;
            }
        }
    }

    @Override
    public Object createSet() {
        // LinkedHashSet keeps insertion order, unlike the TreeSet from AdViewAttributes.
        return new LinkedHashSet();
    }

    /**
     * Derives a 256-bit key from password and salt with PBKDF2-HMAC-SHA1 over 1324 iterations,
     * decrypts with AES-CBC using iv, then zlib-inflates the plaintext.
     */
    public static final byte[] decryptPayload(byte[] encrypted, String password, byte[] salt, byte[] iv) {
        try {
            char[] charArray = password.toCharArray();
            PBEKeySpec keySpec = new PBEKeySpec(charArray, salt, 1324, 256);
            byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec).getEncoded();
            SecretKeySpec keySpec2 = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keySpec2, new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(encrypted);
            Inflater inflater = new Inflater();
            inflater.setInput(decrypted);
            // The decrypted length is only the starting capacity; the stream grows as inflated
            // data is added.
            ByteArrayOutputStream out = new ByteArrayOutputStream(decrypted.length);
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                out.write(buffer, 0, count);
            }
            out.close();
            byte[] byteArray = out.toByteArray();
            return byteArray;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws ApiException with status code 13 when the task's Boolean result is false.
     */
    public void checkRegistered(Task taskCompletionSource) throws ApiException {
        if (!((Boolean) taskCompletionSource.getResult()).booleanValue()) {
            throw new ApiException(new Status(13, "listener already unregistered"));
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // After type erasure this cast does nothing, so any Throwable leaves here unchanged; the
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
