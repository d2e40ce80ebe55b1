/*
 * Abstract receiving-side base for the bitmap factory interface, built on RemoteStub with a null
 * descriptor passed up.
 */
package app.maps.delegate;

public abstract class BitmapDescriptorFactoryStub extends RemoteStub implements BitmapDescriptorFactoryDelegate {

    public static final int ZERO;

    static {
        ZERO = 0;
    }

    /**
     * Creates the stub.
     */
    protected BitmapDescriptorFactoryStub() {
        super(null);
    }

}
