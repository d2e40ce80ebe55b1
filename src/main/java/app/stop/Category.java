/*
 * Groups under which settings appear on the settings screen.
 */
package app.stop;

public enum Category {
    DATA,
    TRIP,
    GENERAL,
    OTHER
}
