/*
 * Runs as a foreground service under notification id 1001 with an empty Notification. On API 18
 * and up, it first starts GrayInnerService. That service enters the foreground with the same id,
 * leaves it at once with its notification removed, and stops itself.
 */
package com.lorvonex.banlance.event;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class GrayService extends Service {
    /**
     * Shared by both services, so the inner one posts and removes its notification under the very
     * id that the outer one uses.
     */
    private static final int notificationId = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(notificationId, new Notification());
        } else {
            startService(new Intent(this, GrayInnerService.class));
            startForeground(notificationId, new Notification());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class GrayInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(notificationId, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
