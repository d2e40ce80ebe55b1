/*
 * Captures a foreground service, a notification id and a notification at construction, so that a
 * later run() passes that id and notification to notify on the service's h field.
 */
package app.foreground;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ForegroundNotifyRunnable implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;
    /**
     * Held by reference and passed on unchanged at run time.
     */
    public final Notification notification;

    public ForegroundNotifyRunnable(SystemForegroundService service,
                                    int notificationId,
                                    Notification notification) {
        this.service = service;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public final void run() {
        service.h.notify(notificationId, notification);
    }
}
