package app.schedule;

import q5.l_2;
import r5.g_2;

import java.util.Map;

import util.Checks;

/**
 * Predicate over entries keyed by minute of day. It returns true when the key is at least minTime,
 * so a departure at exactly now is kept.
 */
public final class MinTimeFilter extends g_2 implements l_2 {
    public final int minTime;

    public MinTimeFilter(int i) {
        super(1);
        this.minTime = i;
    }

    @Override
    public final Object k(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        Checks.checkNotNullParameter(entry, "it");
        Number num = (Number) entry.getKey();
        Checks.checkNotNullExpressionValue(num, "it.key");
        return Boolean.valueOf(num.intValue() >= this.minTime);
    }
}
