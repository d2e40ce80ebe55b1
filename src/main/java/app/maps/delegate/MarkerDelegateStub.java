/*
 * Resolves an IBinder into a MarkerDelegate, preferring an object in the same process over a new
 * MarkerProxy.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base stub implementation.
 */
public abstract class MarkerDelegateStub extends RemoteStub implements MarkerDelegate {

    protected MarkerDelegateStub() {
        super(null);
    }

    /**
     * Casts the {@link IBinder} to {@link MarkerDelegate}.
     */
    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A local binder that registered this descriptor hands back its own object; any other
        // binder gets a fresh MarkerProxy on every call.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        return iface instanceof MarkerDelegate
                ? (MarkerDelegate) iface
                : new MarkerProxy(binder);
    }

}
