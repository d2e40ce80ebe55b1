/*
 * Binds an IBinder to the location callback interface descriptor through s3.a_2.
 */
package app.location;

import android.os.IBinder;

public final class LocationCallbackProxy extends s3.a_2 implements LocationCallbackApi {

    public LocationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationCallback");
    }
}
