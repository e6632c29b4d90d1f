/*
 * Loads a sound resource from the sound root and wraps one media player built from it, which is
 * realized, prefetched and given its loop count at construction. start and stop act only when the
 * player is in the matching state. close releases the player and drops the reference, after which
 * start and stop do nothing. If construction fails, the error is logged and the player stays null,
 * so the other methods skip quietly.
 */
package framework.audio;

import framework.Sys;
import framework.util.Log2;
import framework.util.Utils;

import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
    private final String[] mimeTypes = new String[]{"audio/midi", "audio/wav"};
    private Player player;

    public SoundPlayer(String fileName, int loopCount, int mimeIndex) {
        DataInputStream stream = Utils.openStream(Sys.soundRoot + fileName);

        try {
            // mimeIndex selects the content type: 0 is MIDI and 1 is WAV; any other index throws,
            // and the catch below logs it.
            this.player = Manager.createPlayer(stream, this.mimeTypes[mimeIndex]);
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(loopCount);
        } catch (Exception e) {
            Log2.logException(e);
        }

    }

    public final void stop() {
        // Only a playing player is stopped.
        if (this.player != null && this.player.getState() == Player.STARTED) {
            try {
                this.player.stop();
            } catch (MediaException e) {
                Log2.logException(e);
            }
        }

    }

    public final void start() {
        // A player that is already started or not yet prefetched is left alone.
        if (this.player != null && this.player.getState() == Player.PREFETCHED) {
            try {
                this.player.start();
            } catch (MediaException e) {
                Log2.logException(e);
            }
        }

    }

    public final void close() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }

    }
}
