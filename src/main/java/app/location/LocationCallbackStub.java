/*
 * Turns incoming location callback transactions into events: B0 reads a LocationResult or a
 * LocationAvailability from the parcel and passes it, wrapped, to the b field of s3.k_2.
 */
package app.location;

import android.os.Parcel;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public abstract class LocationCallbackStub extends s3.p_2 implements LocationCallbackApi {

    public LocationCallbackStub() {
        super("com.google.android.gms.location.ILocationCallback");
    }

    public static final int VERSION;

    @Override
    public final boolean B0(int opcode, Parcel parcel) {
        // Codes 1 and 2 are handled and return true; any other code returns false.
        switch (opcode) {
            case 1:
                // Each concrete subclass must be an s3.k_2, or this cast throws
                // ClassCastException; code 1 wraps its result in s3.i_2 and code 2 in s3.j_2.
                LocationResult locationResult = s3.u_2.a(parcel, LocationResult.CREATOR);
                ((s3.k_2) this).b.a(new s3.i_2(locationResult));
                return true;
            case 2:
                LocationAvailability locationAvailability = s3.u_2.a(parcel, LocationAvailability.CREATOR);
                ((s3.k_2) this).b.a(new s3.j_2(locationAvailability));
                return true;
            default:
                return false;
        }
    }
    static { VERSION = 0; }

}
