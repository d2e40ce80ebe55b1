package app.stop

import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import by.braverel.transport.R
import by.braverel.transport.app.App

/**
 * Kinds of transport, stored by name. The order matters: lists are sorted by ordinal. Each carries
 * the icon shown beside its route numbers and the colour its route lines are drawn in.
 */
enum class TransportType(private val iconId: Int, private val colorId: Int) {
    BUS(R.drawable.transport_bus, R.color.transport_bus),
    EXPRESS(R.drawable.transport_express, R.color.transport_express),
    TROL(R.drawable.transport_trol, R.color.transport_trol),
    TRAM(R.drawable.transport_tram, R.color.transport_tram),
    METRO(R.drawable.transport_metro, R.color.transport_metro),
    MINIBUS(R.drawable.transport_minibus, R.color.transport_minibus),
    REGIONAL_MINIBUS(R.drawable.transport_regional_minibus, R.color.transport_regional_minibus),
    REGION(R.drawable.transport_region, R.color.transport_region),
    REGIONAL_REGION(R.drawable.transport_regional_region, R.color.transport_regional_region),
    WALK(R.drawable.transport_walk, R.color.transport_walk);

    val bitmap: Bitmap
        get() = ContextCompat.getDrawable(App.accessors.app, iconId)!!.toBitmap()

    val color: Int
        get() = ContextCompat.getColor(App.accessors.app, colorId)
}
