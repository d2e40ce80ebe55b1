/*
 * Listener for the ads initialization callback that does nothing with the reported status beyond
 * rejecting null; it holds no state, so one shared INSTANCE suffices.
 */
package app.callbacks;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyCallback implements OnInitializationCompleteListener {
    public static final EmptyCallback INSTANCE = new EmptyCallback();

    @Override
    public final void onInitializationComplete(InitializationStatus event) {
        Intrinsics.checkNotNullParameter(event, "it");
    }
}
