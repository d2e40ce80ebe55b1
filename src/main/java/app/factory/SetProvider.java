package app.factory;

/**
 * Supplies an empty set (the shape of Gson's internal ObjectConstructor). Implemented by
 * TripListRenderer and AdViewAttributes; nothing in the app calls it.
 */
public interface SetProvider {
    Object createSet();
}
