/*
 * Rebuilds a w3.v_2 from a parcel by reading tagged fields until the end position taken from
 * i3.b_2.r, then passes fields 1 to 4 to the constructor; newArray gives the typed array that
 * Parcelable.Creator requires.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityTransitionCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = i3.b_2.r(parcel);
        // Fields 3 and 4 default to -1 and fields 1 and 2 to 1 when absent; j2 (field 3) is passed
        // before j (field 4).
        long j = -1;
        long j2 = -1;
        int i = 1;
        int i2 = 1;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id, so header
            // 0x00100003 selects field 3; unknown ids go to i3.b_2.q.
            char c = (char) header;
            if (c != 1) {
                if (c != 2) {
                    if (c != 3) {
                        if (c != 4) {
                            i3.b_2.q(parcel, header);
                        } else {
                            j = i3.b_2.o(parcel, header);
                        }
                    } else {
                        j2 = i3.b_2.o(parcel, header);
                    }
                } else {
                    i2 = i3.b_2.n(parcel, header);
                }
            } else {
                i = i3.b_2.n(parcel, header);
            }
        }
        i3.b_2.h(parcel, end);
        return new w3.v_2(i, i2, j2, j);
    }

    @Override
    public final Object[] newArray(int i) {
        return new w3.v_2[i];
    }
}
