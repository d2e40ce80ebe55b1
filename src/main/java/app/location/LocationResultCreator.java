/*
 * Rebuilds a LocationResult from a parcel; only field 1, a list of Location, is read, and every
 * other field id goes to i3.b_2.q.
 */
package app.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationResult;

import java.util.List;

public final class LocationResultCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new LocationResult[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = i3.b_2.r(parcel);
        // If field 1 never appears, LocationResult.e is passed on as the list.
        List<Location> list = LocationResult.e;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            if ((char) header != 1) {
                i3.b_2.q(parcel, header);
            } else {
                list = i3.b_2.g(parcel, header, Location.CREATOR);
            }
        }
        i3.b_2.h(parcel, end);
        return new LocationResult(list);
    }
}
