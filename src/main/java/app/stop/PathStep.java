/*
 * Path step kinds: two directions, depot entries and exits, transit, changed, none.
 */
package app.stop;

public enum PathStep {
    DIR1,
    DIR2,
    TO_DEPOT1, // заезд в депо
    TO_DEPOT2,
    FROM_DEPOT1,
    FROM_DEPOT2,
    TRANSIT,
    CHANGED,
    NONE
}
