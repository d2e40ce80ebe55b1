/*
 * Map point markers with a light and a dark drawable each; getBitmap picks the variant by the
 * theme flag cached in ThemeCache.darkTheme and renders it through BitmapLoader at a
 * density-scaled size.
 */
package app.stop;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import by.braverel.transport.R;
import by.braverel.transport.app.App;

import app.repository.SettingRepository;

import theme.ThemeCache;

public enum PointMarker {
    SELECTED(R.drawable.point_light, R.drawable.point_dark),
    FROM(R.drawable.point_from_light, R.drawable.point_from_dark),
    TO(R.drawable.point_to_light, R.drawable.point_to_dark);

    public static final BitmapLoader Companion = new BitmapLoader();

    private final int bitmapDarkId, bitmapLightId;

    PointMarker(int bitmapLightId, int bitmapDarkId) {
        this.bitmapLightId = bitmapLightId;
        this.bitmapDarkId = bitmapDarkId;
    }

    @NonNull
    public Bitmap getBitmap() {
        // The theme setting is read only while the shared cache is null; once it is set, later
        // calls reuse it until something clears ThemeCache.darkTheme.
        if (ThemeCache.darkTheme == null) {
            Boolean darkTheme;
            try {
                darkTheme = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
            } catch (Exception e) {
                // если настройку не удалось прочитать, используется светлая тема
                darkTheme = Boolean.FALSE;
            }
            ThemeCache.darkTheme = darkTheme;
        }

        if (ThemeCache.darkTheme) {
            return BitmapLoader.createBitmap(bitmapDarkId);
        } else {
            return BitmapLoader.createBitmap(bitmapLightId);
        }
    }

    public static final class BitmapLoader {

        @NonNull
        private static Bitmap createBitmap(@DrawableRes int id) {
            Drawable drawableForDensity = androidx.core.content.ContextCompat.getDrawable(App.accessors.getApp(), id);
            // A missing drawable fails here rather than later in toBitmap.
            kotlin.jvm.internal.Intrinsics.checkNotNull(drawableForDensity);
            // масштабирование
            double density = 420D / App.accessors.getApp().getResources().getDisplayMetrics().densityDpi;
            // Both sides are 100 pixels scaled by densityDpi/420: 420 dpi gives 100x100, at 210
            // dpi 420/210 = 2.0 gives 50, and at 480 dpi 100/0.875 truncates to 114.
            return androidx.core.graphics.drawable.DrawableKt.toBitmap(drawableForDensity, (int) (100 / density), (int) (100 / (420D / App.accessors.getApp().getResources().getDisplayMetrics().densityDpi)), null);
        }
    }
}
