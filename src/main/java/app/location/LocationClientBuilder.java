/*
 * Client factory handed to f3.a_2 by LocationApi; a ignores the options and builds an s3.o_2,
 * moving the settings argument last.
 */
package app.location;

import android.content.Context;
import android.os.Looper;

public final class LocationClientBuilder extends f3.a_2.a_3 {

    @Override
    public final f3.a_2.e_2 a(Context context, Looper looper, h3.e_2 settings, Object options, f3.d_2.a_2 connectionCallbacks, f3.d_2.b_2 connectionFailedListener) {
        return new s3.o_2(context, looper, connectionCallbacks, connectionFailedListener, settings);
    }
}
