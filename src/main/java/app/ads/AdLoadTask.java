/*
 * Runnable that captures a context, ad unit id, request and listener; run builds an r1_2 from the
 * context and the unit id, then calls its d with request.a and the listener.
 */
package app.ads;

import android.content.Context;

import androidx.fragment.app.j_2;

import p3.r1_2;
import p3.s3_2;

import q2.e_2;

public final class AdLoadTask implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final e_2 request;
    public final j_2 listener;

    public AdLoadTask(Context context, String adUnitId, e_2 request, j_2 listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Context context = this.context;
        try {
            new r1_2(context,
                    adUnitId).d(this.request.a, this.listener);
        } catch (IllegalStateException e) {
            // An IllegalStateException is not rethrown; it goes to s3_2 for this context under the
            // label "InterstitialAd.load".
            s3_2.b(context).a(e, "InterstitialAd.load");
        }
    }
}
