/*
 * Binds an IBinder to the device orientation listener interface descriptor through s3.a_2.
 */
package app.location;

import android.os.IBinder;

public final class DeviceOrientationProxy extends s3.a_2 implements w3.k_2 {
    public DeviceOrientationProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.IDeviceOrientationListener");
    }
}
