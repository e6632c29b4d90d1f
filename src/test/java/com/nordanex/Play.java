/*
 * Replays a script against a started game, one command and its integer arguments per line. The 500
 * ms idle lets start-up settle first, and the finally block stops the game even when a line
 * throws.
 */
package com.nordanex;

import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app under Robolectric and replays a player's input, one step a line, from
 * the file named by -Dplay (see README). Frames are written to target/play/NAME.png.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		Game game = Game.start();
		game.idle(500);
		try {
			replay(game);
		} finally {
			game.stop();
		}
	}

	private void replay(Game game) throws Exception {
		// Reads the path from the system property "play", or play/title.txt if it is not set. All
		// lines are read before the first one runs.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play", "play/title.txt")))) {
			// Splits on runs of whitespace. For example, "drag 100 250 100 190" gives five tokens.
			// A blank line gives an empty first token and falls to default, and a missing argument
			// throws and ends the replay.
			String[] a = line.trim().split("\\s+");
			System.out.println("play: " + line);
			switch (a[0]) {
			case "tap":
				game.tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				break;
			case "drag":
				game.drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
				break;
			case "back":
				game.back();
				break;
			case "answer":
				// Only "yes" clicks the positive button, and any other word clicks the negative
				// one.
				ShadowAlertDialog.getLatestAlertDialog().getButton(a[1].equals("yes")
						? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
				game.idle(200);
				break;
			case "wait":
				game.idle(Long.parseLong(a[1]));
				break;
			case "shot":
				game.shot(new File("target/play/" + a[1] + ".png"));
				break;
			default:
				break;
			}
		}
	}
}
