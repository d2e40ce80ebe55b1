/*
 * Builds once, at class load, the f3.a_2 labelled "LocationServices.API" from a shared
 * LocationClientBuilder and a new f3.a_2.f_2 key.
 */
package app.location;

import androidx.annotation.RecentlyNonNull;

public final class LocationApi {

    public static final LocationClientBuilder clientBuilder;

    @RecentlyNonNull
    public static final f3.a_2<f3.a_2.c_2.c_3> API;

    static {
        f3.a_2.f_2 clientKey = new f3.a_2.f_2<>();
        clientBuilder = new LocationClientBuilder();
        API = new f3.a_2<>("LocationServices.API", clientBuilder, clientKey);
    }
}
