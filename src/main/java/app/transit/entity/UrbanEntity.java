package app.transit.entity;

import app.stop.StopType;

/** A stops row as the urban (bus, trolleybus, tram, metro) writer updates it. */
public final class UrbanEntity extends StopSummary {

    public final StopType type;

    public UrbanEntity(int id, String nameEn, String nameRu, String nameBe, int lat, int lng, StopType type) {
        super(id, nameEn, nameRu, nameBe, lat, lng);
        this.type = type;
    }
}
