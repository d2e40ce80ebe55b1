/*
 * Unchecked exception that carries the Feature a call needed and names it in its message.
 */
package app.dalvato;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
    public final Feature feature;

    public MissingFeatureException(Feature feature) {
        this.feature = feature;
    }

    @Override
    public final String getMessage() {
        // String.valueOf makes a null feature print as "Missing null" instead of throwing.
        return "Missing ".concat(String.valueOf(this.feature));
    }
}
