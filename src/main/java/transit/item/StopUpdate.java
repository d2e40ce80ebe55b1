/*
 * Extends StopSummary's id, three names and integer coordinates with two final flags: the stop has
 * minibus service, and the stop is regional.
 */
package transit.item;

import app.transit.entity.StopSummary;

/** A stops row as the minibus writer updates it. */
public final class StopUpdate extends StopSummary {

    public final boolean withMinibus;
    public final boolean isRegional;

    public StopUpdate(int id, String nameEn, String nameRu, String nameBe, int lat, int lng, boolean withMinibus, boolean isRegional) {
        super(id, nameEn, nameRu, nameBe, lat, lng);
        this.withMinibus = withMinibus;
        this.isRegional = isRegional;
    }
}
