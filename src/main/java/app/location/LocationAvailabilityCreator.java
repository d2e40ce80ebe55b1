/*
 * Rebuilds a LocationAvailability from a parcel: fields 1 to 5 are read in any order until the end
 * position, unknown ids go to i3.b_2.q, and the constructor takes them in the order 4, 1, 2, 3, 5.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationAvailability;

public final class LocationAvailabilityCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new LocationAvailability[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = i3.b_2.r(parcel);
        // Absent fields keep these defaults: 1 for fields 1 and 2, 0 for field 3, 1000 for field 4
        // and null for the field 5 array.
        long j = 0;
        int i2 = 1;
        int i1 = 1;
        int i4 = 1000;
        w3.v_2[] statuses = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char c = (char) header;
            if (c != 1) {
                if (c != 2) {
                    if (c != 3) {
                        if (c != 4) {
                            if (c != 5) {
                                i3.b_2.q(parcel, header);
                            } else {
                                // Field 5 is an array of w3.v_2, read with that class's CREATOR.
                                statuses = i3.b_2.f(parcel, header, w3.v_2.CREATOR);
                            }
                        } else {
                            i4 = i3.b_2.n(parcel, header);
                        }
                    } else {
                        j = i3.b_2.o(parcel, header);
                    }
                } else {
                    i1 = i3.b_2.n(parcel, header);
                }
            } else {
                i2 = i3.b_2.n(parcel, header);
            }
        }
        i3.b_2.h(parcel, end);
        return new LocationAvailability(i4, i2, i1, j, statuses);
    }
}
