/*
 * Binds an IBinder to the location listener interface descriptor through s3.a_2.
 */
package app.location;

import android.os.IBinder;

public final class LocationListenerProxy extends s3.a_2 implements w3.q_2 {
    public LocationListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.ILocationListener");
    }
}
