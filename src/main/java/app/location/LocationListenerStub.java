/*
 * A w3.q_2 base on s3.p_2; B0 answers false for any transaction code except 1, for which it reads
 * a Location from the parcel.
 */
package app.location;

import android.location.Location;
import android.os.Parcel;

public abstract class LocationListenerStub extends s3.p_2 implements w3.q_2 {
    public static final int VERSION;

    static {
        VERSION = 0;
    }

    protected LocationListenerStub() {
        super(null);
    }


    @Override
    public final boolean B0(int i, Parcel parcel) {
        if (i != 1) {
            return false;
        }
        Location location = s3.u_2.a(parcel, Location.CREATOR);
        synchronized ((s3.m_2) this) {
            throw null;
        }
    }
}
