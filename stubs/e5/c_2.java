/*
 * Plain stand-in for an unidentified library initialiser that App.onCreate builds from a context
 * and one flag (`new c_2(new c_2.a_2(context))` with `b = false`); no public library could be
 * matched to it. It keeps the values it is given and does nothing else.
 */
package e5;

import android.content.Context;

public final class c_2 {
    public final a_2 options;

    public c_2(a_2 options) {
        this.options = options;
    }

    /** Builder: the application context and one boolean flag. */
    public static final class a_2 {
        public final Context a;
        public boolean b;

        public a_2(Context context) {
            this.a = context;
        }
    }
}
