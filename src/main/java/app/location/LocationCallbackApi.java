/*
 * Common binder interface of the location callback proxy and stub.
 */
package app.location;

import android.os.IInterface;

public interface LocationCallbackApi extends IInterface {

}
