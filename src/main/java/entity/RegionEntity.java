/*
 * Extends StopSummary's id, three names and integer coordinates with two final flags, one of them
 * marking the stop as on a regional route.
 */
package entity;

import app.transit.entity.StopSummary;

/** A stops row as the regional writer updates it. */
public final class RegionEntity extends StopSummary {

    public final boolean withRegion;
    public final boolean isRegional;

    public RegionEntity(int id, String nameEn, String nameRu, String nameBe, int lat, int lng, boolean withRegion, boolean isRegional) {
        super(id, nameEn, nameRu, nameBe, lat, lng);
        this.withRegion = withRegion;
        this.isRegional = isRegional;
    }
}
