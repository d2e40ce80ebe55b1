/*
 * Rebuilds a LocationRequest from a parcel by reading nine tagged fields in any order until the
 * end position and passing them to the constructor in field order 1 to 9.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationRequest;

public final class LocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new LocationRequest[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = i3.b_2.r(parcel);
        // These are the values used when a field is absent; fields 5 and 6 default to the largest
        // long and int, and fields 4 and 9 to false.
        int i = 102;
        long j = 3600000;
        long j2 = 600000;
        boolean z = false;
        long j3 = Long.MAX_VALUE;
        int i2 = Integer.MAX_VALUE;
        float f = 0.0f;
        long j4 = 0;
        boolean z2 = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id; ids outside 1 to
            // 9 are handed to i3.b_2.q and otherwise ignored.
            switch ((char) header) {
                case 1:
                    i = i3.b_2.n(parcel, header);
                    break;
                case 2:
                    j = i3.b_2.o(parcel, header);
                    break;
                case 3:
                    j2 = i3.b_2.o(parcel, header);
                    break;
                case 4:
                    z = i3.b_2.i(parcel, header);
                    break;
                case 5:
                    j3 = i3.b_2.o(parcel, header);
                    break;
                case 6:
                    i2 = i3.b_2.n(parcel, header);
                    break;
                case 7:
                    f = i3.b_2.k(parcel, header);
                    break;
                case 8:
                    j4 = i3.b_2.o(parcel, header);
                    break;
                case 9:
                    z2 = i3.b_2.i(parcel, header);
                    break;
                default:
                    i3.b_2.q(parcel, header);
                    break;
            }
        }
        i3.b_2.h(parcel, end);
        return new LocationRequest(i, j, j2, z, j3, i2, f, j4, z2);
    }
}
