/*
 * Hooks for ad dismissal, ad load (the ad may be null) and a success result.
 */
package app.ads;

import androidx.annotation.Nullable;

import o2.d_2;

public abstract class AdCallback {
    public abstract void onAdDismissed();

    public abstract void onAdLoaded(@Nullable d_2 ad);

    public abstract void onResult(boolean success);
}
