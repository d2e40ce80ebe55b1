/*
 * Stop event kinds with a fixed position from 0 to 2 that matches their declaration order.
 */
package app.stop;

public enum StopEvent {
    DEPART(0), // отправление
    ARRIVE(1), // прибытие
    LAST(2);

    private final int position;

    public static final StopEventCompanion Companion = new StopEventCompanion();

    StopEvent(int i) {
        this.position = i;
    }

    public final int getPosition() {
        return this.position;
    }

    public static final class StopEventCompanion {
    }
}
