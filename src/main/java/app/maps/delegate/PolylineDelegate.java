/*
 * Declares the binder interface for one polyline: remote equality, hash code and removal.
 */
package app.maps.delegate;

import android.os.IInterface;

import javax.annotation.Nullable;

public interface PolylineDelegate extends IInterface {
  boolean equalsRemote(@Nullable PolylineDelegate other);

  void remove();

  int hashCodeRemote();
}
