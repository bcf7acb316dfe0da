package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.dorvania.yicamera.view.media.services.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player service (MediaPlayerService, which nothing in this version starts): declared, started
 * and stopped as Android does, keeping the one player shared across the app.
 */
@RunWith(AppTestRunner.class)
public class PlayerServiceTest {

    /** A player that records what it was told. */
    private static final class Player implements IMediaPlayer {
        boolean playing = true;
        boolean stopped;
        boolean released;

        public long getCurrentPosition() {
            return 0;
        }

        public long getDuration() {
            return 0;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void stop() {
            stopped = true;
            playing = false;
        }

        public void release() {
            released = true;
        }
    }

    /**
     * Started from the app, the service runs; a new player handed to it stops and releases the
     * one it held, the same one handed again is kept as it is; stopped, the service ends.
     */
    @Test
    public void serviceKeepsOnePlayerAndReleasesTheOneItReplaces() {
        AppHost.launch();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        MediaPlayerService.startPlayerService(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), started.getComponent());
        assertEquals(MediaPlayerService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(started, 0).serviceInfo.name);
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class, started).create().startCommand(0, 1);
        assertNull(service.get().onBind(started));

        Player first = new Player();
        Player second = new Player();
        MediaPlayerService.setPlayer(first);
        MediaPlayerService.setPlayer(first);
        assertFalse(first.released);
        MediaPlayerService.setPlayer(second);
        assertEquals(true, first.stopped && first.released);
        assertSame(second, MediaPlayerService.getPlayer());

        MediaPlayerService.stopPlayerService(RuntimeEnvironment.getApplication());
        assertEquals(started.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        service.destroy();
    }
}
