/*
 * Predicate over map entries keyed by a number of minutes, keeping an entry only when its key is
 * at least minTime; StopListAdapter uses it to drop departures already past.
 */
package app.schedule;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MinTimeFilter implements Function1<Object, Boolean> {
    public final int minTime;

    public MinTimeFilter(int i) {
        this.minTime = i;
    }

    @Override
    public final Boolean invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        Intrinsics.checkNotNullParameter(entry, "it");
        Number num = (Number) entry.getKey();
        Intrinsics.checkNotNullExpressionValue(num, "it.key");
        // With minTime 600, a key of 600 passes and 599 fails.
        return Boolean.valueOf(num.intValue() >= this.minTime);
    }
}
