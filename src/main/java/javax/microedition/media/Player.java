package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * MIDP Player over android.media.MediaPlayer, playing the copy of the data that Manager wrote to
 * a file. stop pauses and returns to PREFETCHED, so start resumes where it stopped.
 */
public class Player {
	public static final int CLOSED = 0;
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;

	private final File file;
	private MediaPlayer mediaPlayer;
	private int state = UNREALIZED;
	private boolean looping;

	Player(File file) {
		this.file = file;
	}

	public void realize() throws MediaException {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	/** Prepares the MediaPlayer. */
	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(file.getPath());
				player.setLooping(looping);
				player.prepare();
			} catch (IOException e) {
				player.release();
				throw new MediaException(e.toString());
			}
			mediaPlayer = player;
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		prefetch();
		if (state == PREFETCHED) {
			mediaPlayer.start();
			state = STARTED;
		}
	}

	public void stop() throws MediaException {
		if (state == STARTED) {
			mediaPlayer.pause();
			state = PREFETCHED;
		}
	}

	public void close() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		file.delete();
		state = CLOSED;
	}

	public int getState() {
		return state;
	}

	/** -1 plays for ever; any other count plays once. */
	public void setLoopCount(int count) {
		looping = count == -1;
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(looping);
		}
	}
}
