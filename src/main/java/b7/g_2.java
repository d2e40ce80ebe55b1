/*
 * Declares an abstract contract whose queries take a w6.e_2 clock or a w6.g_2 date-time and answer
 * with n values, a d_2 or boolean checks. The nested a_2 is a constant implementation: a and b
 * return its one stored n, d wraps it in a one-element list, c returns null, f reports true, e
 * reports false, and g accepts only a value equal to it.
 */
package b7;

import a6.z_2;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import w6.n;

public abstract class g_2
{
    public abstract boolean e(w6.e_2 clock);

    public abstract n a(w6.e_2 clock);

    public abstract n b(w6.g_2 dateTime);

    public abstract List<n> d(w6.g_2 dateTime);

    public abstract d_2 c(w6.g_2 dateTime);

    public abstract boolean g(w6.g_2 dateTime, n value);

    public abstract boolean f();

    public static final class a_2 extends g_2 implements Serializable
    {
        /**
         * The one value returned by every query; g and equals call methods on it, so a null value
         * makes them throw NullPointerException.
         */
        public final n d;

        public a_2(n value) {
                this.d = value;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean f() {
                return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean e(w6.e_2 clock) {
                return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean g(w6.g_2 dateTime, n value) {
                return this.d.equals(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public n b(w6.g_2 dateTime) {
                return d;
        }

        @Override
        public n a(w6.e_2 clock)
        {
            return d;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public d_2 c(w6.g_2 dateTime) {
                // A constant value has no d_2 to report, so callers of c on an a_2 must handle
                // null.
                return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<n> d(w6.g_2 dateTime) {
                return Collections.singletonList(d);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object obj) {
                if (this == obj) {
                        return true;
                } else if (obj instanceof a_2) {
                        return d.equals(((a_2) obj).d);
                } else if (obj instanceof b_2) {
                        final b_2 other = (b_2) obj;
                        // A b_2 counts as equal only when its f() is true, and then only by
                        // comparing its answer for w6.e_2.g with the held value.
                        return other.f() ? d.equals(other.a(w6.e_2.g)) : false;
                }
                return false;
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
                int code = d.e;
                return code + 31 ^ (code + 31 ^ 1 ^ 1) ^ 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final String toString() {
                return z_2.b("FixedRules:").append(d).toString();
        }
    }

}
