package b7;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Utility for obtaining an iterator over the installed providers.
 */
public final class i_2
{

    /**
     *
     * @return An iterator returning all loadable service providers.
     */
    public static Iterator a() {

        try {

            // The provider list is fixed: exactly one c_2, with no classpath lookup.
            return Arrays.asList(new ZoneRulesProvider[] {new TzdbZoneRulesProvider()}).iterator();
        } catch (final Throwable err) {

            // Any failure comes out as ServiceConfigurationError, which j_2.a_2 inspects for a
            // SecurityException cause.
            throw new ServiceConfigurationError(err.getMessage(), err);
        }
    }

}
