/*
 * Rebuilds a Status from a parcel that uses field headers, collecting up to five values and
 * passing them to the Status constructor. Fields 1 to 4 hold an integer, a message, a
 * PendingIntent and a ConnectionResult, and field 1000 holds a second integer. Any other field is
 * skipped, so absent values stay 0 or null.
 */
package app.dalvato;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import app.gmscommon.ConnectionResult;

import app.gmsparcel.ParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        ConnectionResult connectionResult = null;
        int readHeader = ParcelReader.readHeader(parcel);
        int i = 0;
        String str = null;
        PendingIntent pendingIntent = null;
        int i2 = 0;
        while (parcel.dataPosition() < readHeader) {
            int readInt = parcel.readInt();
            // The low 16 bits of each header select the field; the full header goes to the reader
            // so it can size the field.
            switch ((char) readInt) {
                case 1:
                    i2 = ParcelReader.readInteger(parcel, readInt);
                    break;
                case 2:
                    str = ParcelReader.readString(parcel, readInt);
                    break;
                case 3:
                    pendingIntent = ParcelReader.readParcelable(parcel, readInt, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = ParcelReader.readParcelable(parcel, readInt, ConnectionResult.CREATOR);
                    break;
                default:
                    // Reached only for ids other than 1 to 4, so field 1000 is checked here before
                    // falling back to skipping the field.
                    switch ((char) readInt) {
                        case 1000:
                            i = ParcelReader.readInteger(parcel, readInt);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt);
                            break;
                    }
            }
        }
        ParcelReader.finishHeader(parcel, readHeader);
        // Field 1000's value is the first constructor argument and field 1's value is the second,
        // so a parcel holding only field 1 equal to 8 yields Status(0, 8, null, null, null).
        return new Status(i, i2, str, pendingIntent, connectionResult);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Status[i];
    }
}
