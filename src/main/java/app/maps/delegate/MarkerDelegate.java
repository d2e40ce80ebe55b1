/*
 * Declares the binder interface for one map marker: removal, remote hash and equality, and setting
 * or reading wrapped icon, tag and info window.
 */
package app.maps.delegate;

import android.os.IInterface;
import wrapping.WrappedObject;

import javax.annotation.Nullable;

public interface MarkerDelegate extends IInterface {

    void remove();

    int hashCodeRemote();

    boolean equalsRemote(MarkerDelegate other);

    void setWrappedIcon(@Nullable WrappedObject icon);

    WrappedObject getWrappedTag();

    void setWrappedInfoWindow(WrappedObject infoWindow);
}
