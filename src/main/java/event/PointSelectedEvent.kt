package event

import app.stop.StopType
import com.google.android.gms.maps.model.LatLng

/** A point (address, favourite, stop) chosen for display on the map. */
class PointSelectedEvent @JvmOverloads constructor(
    @JvmField val point: LatLng,
    @JvmField val type: StopType,
    @JvmField val markerId: Int?,
    @JvmField val address: String? = null
)
