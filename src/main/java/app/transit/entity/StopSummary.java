package app.transit.entity;

/**
 * The columns of a stops row that every transit writer updates; the subclasses add the columns of
 * their own kind of stop.
 */
public abstract class StopSummary {

    public final int id;
    public final String nameEn;
    public final String nameRu;
    public final String nameBe;
    public final int lat;
    public final int lng;

    protected StopSummary(int id, String nameEn, String nameRu, String nameBe, int lat, int lng) {
        this.id = id;
        this.nameEn = nameEn;
        this.nameRu = nameRu;
        this.nameBe = nameBe;
        this.lat = lat;
        this.lng = lng;
    }
}
