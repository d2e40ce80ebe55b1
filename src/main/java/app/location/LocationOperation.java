/*
 * Base operation whose enabled flag starts true; ChainedTask and RemoveCallback clear it.
 */
package app.location;

public abstract class LocationOperation implements g3.l_2<s3.o_2, d4.e_2<Boolean>> {
    public boolean enabled = true;
}
