/*
 * A w3.k_2 base on s3.p_2; its protected constructor limits creation to subclasses and this
 * package.
 */
package app.location;

import android.os.Parcel;

public class DeviceOrientationStub extends s3.p_2 implements w3.k_2 {
    public static final int DESCRIPTOR_VERSION;

    static {
        DESCRIPTOR_VERSION = 0;
    }

    protected DeviceOrientationStub() {
        super(null);
    }

    @Override
    public final boolean B0(int i, Parcel parcel) {
        throw null;
    }
}
