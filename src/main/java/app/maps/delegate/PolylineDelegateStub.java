/*
 * Abstract receiving-side base for the polyline interface, built on RemoteStub with a null
 * descriptor.
 */
package app.maps.delegate;

public abstract class PolylineDelegateStub extends RemoteStub implements PolylineDelegate {

    public static final int ZERO;

    static {
        ZERO = 0;
    }

    /**
     * Creates the stub.
     */
    protected PolylineDelegateStub() {
        super(null);
    }

}
