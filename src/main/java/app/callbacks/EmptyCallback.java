package app.callbacks;

import by.braverel.transport.app.App;

import events.Callback;
import events.Event;

import util.Checks;

/**
 * Shared no-op callback; onEvent only checks that the event is non-null and does nothing else.
 */
public final class EmptyCallback implements Callback {
    public static final EmptyCallback INSTANCE = new EmptyCallback();

    @Override
    public final void onEvent(Event event) {
        App.Companion companion = App.companion;
        Checks.checkNotNullParameter(event, "it");
    }
}
