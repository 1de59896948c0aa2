// Stand-in for the parts of the Android host that Robolectric does not play: it starts the
// replacement server and points the app at it, binds and starts MediaPlayerService as the system
// would, lets every sound source play, and waits for the app's background threads.
package com.norsadex.sleep.free.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.norsadex.sleep.free.service.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    static ReplacementServer server;
    public static MediaPlayerService mediaService;

    /** Call first in each test: the server (once per run), sounds, and the music service binding. */
    public static ReplacementServer boot() {
        if (server == null) {
            server = ReplacementServer.start(Integer.getInteger("port", 0));
        }
        // Each Robolectric sandbox has its own server: point the app at this one.
        server.useAsAppSettings();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        mediaService = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), mediaService.new MediaBinder());
        return server;
    }

    /** Runs the main looper and gives background threads (network, timers) time to post back. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            deliverServiceStarts();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        deliverServiceStarts();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until done holds or ms pass; returns done. */
    public static boolean await(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call() && System.currentTimeMillis() < end) {
            settle(50);
        }
        return done.call();
    }

    /** Hands every startService intent of MediaPlayerService to the one running service. */
    public static void deliverServiceStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && MediaPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                mediaService.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Waits for the next activity the app starts and creates it as the system would. */
    public static <T extends Activity> T next(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            settle(0);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                @SuppressWarnings("unchecked")
                T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
                return activity;
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(50);
        }
    }
}
