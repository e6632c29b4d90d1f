package javax.microedition.media;

import com.nordanex.ShanZhaiActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MIDP Manager. Android's MediaPlayer plays files, not streams, so the data is first copied to
 * a file in the app's cache folder.
 */
public class Manager {
	/** The content type ("audio/midi", "audio/wav") is found by MediaPlayer from the data. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		File file = File.createTempFile("player", null, ShanZhaiActivity.getInstance().getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
		return new Player(file);
	}
}
