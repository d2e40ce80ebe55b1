/*
 * Rebuilds a Scope from a parcel that uses field headers, reading an integer from field 1 and a
 * string from field 2.
 */
package app.dalvato;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import app.gmsparcel.ParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String string = null;
        // The returned value marks where this object's data ends, and the loop reads fields until
        // the parcel position reaches it.
        int readHeader = ParcelReader.readHeader(parcel);
        int i = 0;
        while (parcel.dataPosition() < readHeader) {
            int readInt = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id, and the full
            // header is passed on so each reader can find the field's size.
            switch ((char) readInt) {
                case 1:
                    i = ParcelReader.readInteger(parcel, readInt);
                    continue;
                case 2:
                    string = ParcelReader.readString(parcel, readInt);
                    continue;
            }
            // Unknown ids are skipped so a parcel with extra fields still parses; missing fields
            // leave 0 and null.
            ParcelReader.skipField(parcel, readInt);
        }
        // Must run after the loop to check the end position and leave the parcel right after this
        // object.
        ParcelReader.finishHeader(parcel, readHeader);
        return new Scope(i, string);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Scope[i];
    }
}
