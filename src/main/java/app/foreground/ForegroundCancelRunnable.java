/*
 * Captures a foreground service and a notification id at construction, so that a later run()
 * cancels that id through the service's h field.
 */
package app.foreground;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ForegroundCancelRunnable implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;

    public ForegroundCancelRunnable(SystemForegroundService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        service.h.cancel(notificationId);
    }
}
