/*
 * Builds map-marker bitmaps for stops and places by stacking drawables into one LayerDrawable and
 * rendering it at a size scaled to screen density. Each enum constant holds its marker drawable
 * id. The three instance methods differ only in border, size and whether the fixed overlay is
 * added. getMarkerResource first remaps the type through the app's hidden-stop mapping and may
 * swap an EMPTY marker for the region icon. createStopBitmap then drops the Int.MIN_VALUE id that
 * EMPTY carries. The dark-theme flag is cached in ThemeCache and read from settings only while it
 * is still null.
 */
package app.stop

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import app.repository.SettingRepository
import theme.ThemeCache
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.app.App.accessors as App
import app.stop.Setting as SettingType
import java.util.ArrayList
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

/**
 * bitmapId is a drawable resource id, or Int.MIN_VALUE for EMPTY, which means no icon layer.
 */
enum class StopType(private val bitmapId: Int) {
    BUS(R.drawable.bus_stop),
    BUS_TROL(R.drawable.bus_trol_stop),
    BUS_TRAM(R.drawable.bus_tram_stop),
    TROL(R.drawable.trol_stop),
    TROL_TRAM(R.drawable.trol_tram_stop),
    TRAM(R.drawable.tram_stop),
    METRO(R.drawable.metro_stop),
    EMPTY(Int.MIN_VALUE),
    ADDRESS(R.drawable.address_marker),
    POINT(R.drawable.point_marker);

    /**
     * This is the normal marker at base size 90. The border shows whether the stop is fixed, and
     * the minibus overlay appears only when it is enabled and minibuses are not hidden.
     */
    fun getBitmap(
        hiddenTransports: List<TransportType>,
        showMinibusMarkers: Boolean,
        showRegionMarkers: Boolean,
        fixed: Boolean
    ): Bitmap? {
        return createStopBitmap(
            arrayOf(
                getMarkerResource(hiddenTransports, this, showRegionMarkers),
                if (fixed) R.drawable.stop_favorite_border else R.drawable.stop_border
            ),
            90,
            showMinibusMarkers && !hiddenTransports.contains(TransportType.MINIBUS),
            false
        )
    }

    /**
     * The selected marker is drawn larger, at base size 100, with the selected border and without
     * the fixed overlay.
     */
    fun getSelectedBitmap(
        hiddenTransports: List<TransportType>,
        showMinibusMarkers: Boolean,
        showRegionMarkers: Boolean
    ): Bitmap? {
        return createStopBitmap(
            arrayOf(
                getMarkerResource(hiddenTransports, this, showRegionMarkers),
                R.drawable.stop_selected_border
            ),
            100,
            showMinibusMarkers && !hiddenTransports.contains(TransportType.MINIBUS),
            false
        )
    }

    /**
     * Same as getSelectedBitmap, but with the fixed overlay added on top.
     */
    fun getSelectedFixedBitmap(
        hiddenTransports: List<TransportType>,
        showMinibusMarkers: Boolean,
        showRegionMarkers: Boolean
    ): Bitmap? {
        return createStopBitmap(
            arrayOf(
                getMarkerResource(hiddenTransports, this, showRegionMarkers),
                R.drawable.stop_selected_border
            ),
            100,
            showMinibusMarkers && !hiddenTransports.contains(TransportType.MINIBUS),
            true
        )
    }

    companion object {
        fun getMarkerResource(
            hiddenTransports: List<TransportType>,
            markerType: StopType,
            showRegionMarkers: Boolean
        ): Int {
            // Types absent from the mapping keep their own value.
            val cachedMarkerType = App.hiddenStopTypeMapping[markerType] ?: markerType
            // Only an EMPTY result can become the region icon, and only when region markers are on
            // and REGION is not hidden. In every other case EMPTY returns Int.MIN_VALUE.
            return if (EMPTY == cachedMarkerType
                && showRegionMarkers
                && !hiddenTransports.contains(TransportType.REGION)
            ) {
                R.drawable.region_stop
            } else {
                cachedMarkerType.bitmapId
            }
        }

        fun createStopBitmap(
            iconIds: Array<Int>,
            size: Int,
            showMinibusMarker: Boolean,
            fixed: Boolean
        ): Bitmap? {
            val app = App.getInstance()
            // The theme setting is read once and cached. If reading it throws, the light theme is
            // used and cached as well.
            if (ThemeCache.isDarkTheme == null) {
                ThemeCache.isDarkTheme = try {
                    SettingRepository.getSetting(SettingType.SETTING_THEME).getBooleanValue()
                } catch (e: Exception) {
                    false
                }
            }
            // The background is the first layer, so it is drawn beneath every icon added after it.
            val layers: MutableList<Drawable?> = arrayListOf<Drawable?>(
                ContextCompat.getDrawable(
                    app,
                    if (ThemeCache.isDarkTheme!!)
                        R.drawable.stop_dark
                    else
                        R.drawable.stop_light
                )
            )
            val iconResources: MutableList<Int> = ArrayList()

            for (iconId in iconIds) {
                // Int.MIN_VALUE is skipped so EMPTY adds no icon. fixed_stop is skipped here so
                // that it can only appear as the top layer, added when fixed is true.
                if (iconId != Int.MIN_VALUE && iconId != R.drawable.fixed_stop) {
                    iconResources.add(iconId)
                }
            }

            // Each icon is loaded through the app context, and !! makes a missing drawable throw.
            for (iconId in iconResources) {
                val drawable = ContextCompat.getDrawable(
                    App.getInstance(),
                    iconId
                )!!
                layers.add(drawable)
            }

            // The minibus overlay picks its dark or light variant from the same cached theme flag.
            if (showMinibusMarker) {
                val minibusApp = App.getInstance()
                if (ThemeCache.isDarkTheme == null) {
                    ThemeCache.isDarkTheme = try {
                        SettingRepository.getSetting(SettingType.SETTING_THEME).getBooleanValue()
                    } catch (e: Exception) {
                        false
                    }
                }
                layers.add(
                    ContextCompat.getDrawable(
                        minibusApp,
                        if (ThemeCache.isDarkTheme!!)
                            R.drawable.minibus_stop_dark
                        else
                            R.drawable.minibus_stop_light
                    )
                )
            }
            // This is added last, so the fixed overlay sits above all other layers.
            if (fixed) {
                layers.add(
                    ContextCompat.getDrawable(
                        App.getInstance(),
                        R.drawable.fixed_stop
                    )
                )
            }
            // Layers are drawn bottom to top: background, marker icon, border, minibus overlay,
            // fixed overlay. For example, size 90 on a 280 dpi screen gives 90 / 1.5 = 60 px, and
            // size 100 gives 66 after truncation toward zero.
            val layerDrawable = LayerDrawable(layers.toTypedArray<Drawable?>())
            // Sizes are given for a 420 dpi screen and scaled to the device density
            return layerDrawable.toBitmap(
                (size / (420.0 / App.getInstance().resources.displayMetrics.densityDpi)).toInt(),
                (size / (420.0 / App.getInstance().resources.displayMetrics.densityDpi)).toInt(),
            )
        }

        /**
         * Null counts as a stop marker; only ADDRESS and POINT are treated as non-stop markers.
         */
        fun isStopMarker(stopType: StopType?): Boolean {
            return stopType == null || (stopType != ADDRESS && stopType != POINT)
        }
    }
}

// First-commit spellings of members, kept through file-private aliases.
private var ThemeCache.isDarkTheme: Boolean?
    get() = darkTheme
    set(value) { darkTheme = value }
private fun App.Accessors.getInstance() = app
/**
 * This is the map that getMarkerResource uses to replace one marker type with another.
 */
private val App.Accessors.hiddenStopTypeMapping get() = by.braverel.transport.app.App.cache
private fun SettingRepository.getSetting(code: SettingType) = getSettingByCode(code)
private fun transit.model.Setting.getBooleanValue() = getBoolean()
