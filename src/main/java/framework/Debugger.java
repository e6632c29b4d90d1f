/*
 * Reads a debug settings file of key=value lines and, only when it contains debugOn=true, jumps
 * straight into a game state. It loads a map at a given spawn point, optionally plays a trailer
 * movie, then applies item values, the undead mode and mission statuses. All settings are
 * collected first, and the apply step runs afterwards in that fixed order.
 */
package framework;

import framework.script.ScriptCommands;
import framework.util.Log2;
import framework.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 调试器
 */
public class Debugger {
	
	public static final int ITEM_ALL = 1;
	public static final int ITEM_NONE = 0;
	
	public static void debugProperty() {
		boolean debugOn = false;
		String mapName = "";
		int bornX = 0;
		int bornY = 0;
		int mode = 0;
		int[] item = null;
		int[] mission = null;
		String type = null;
		String movieName = null;

		try {
			DataInputStream in = Utils.openStream(Sys.debugFile);
			// The buffer is sized from available() and filled with one read. The bytes are decoded
			// with the platform default charset and split on CRLF.
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			String content = new String(data);
			String[] lines = Utils.splitString(content, "\r\n");

			for (int i = 0; i < lines.length; i++) {
				String[] words = Utils.splitString(lines[i], "=");
				if (words[0].equals("debugOn")) {
					debugOn = words[1].equals("true");
					// debugOn=false stops at once, while a file with no debugOn line is parsed in
					// full but nothing is applied.
					if (!debugOn) {
						return;
					}
					continue;
				}
				if (words[0].equals("mapName")) {
					mapName = words[1];
					continue;
				}
				if (words[0].equals("movieName")) {
					movieName = words[1];
					continue;
				}
				if (words[0].equals("debugType")) {
					type = words[1];
					continue;
				}
				if (words[0].equals("bornX")) {
					bornX = Integer.parseInt(words[1]);
					continue;
				}
				if (words[0].equals("bornY")) {
					bornY = Integer.parseInt(words[1]);
					continue;
				}
				if (words[0].equals("mode")) {
					mode = Integer.parseInt(words[1]);
					continue;
				}
				if (words[0].equals("item")) {
					// Values are space-separated integers, so "item=3 10 5 1" yields {3, 10, 5,
					// 1}.
					String[] ss = Utils.splitString(words[1], " ");
					Vector vec = new Vector();
					for (int j = 0; j < ss.length; j++) {
						vec.addElement(new Integer(Integer.parseInt(ss[j])));
					}
					item = new int[vec.size()];
					for (int j = 0; j < vec.size(); j++) {
						item[j] = ((Integer) vec.elementAt(j)).intValue();
					}
					continue;
				}
				if (words[0].equals("mission")) {
					String[] ss = Utils.splitString(words[1], " ");
					Vector vec = new Vector();
					for (int j = 0; j < ss.length; j++) {
						vec.addElement(new Integer(Integer.parseInt(ss[j])));
					}
					mission = new int[vec.size()];
					for (int j = 0; j < vec.size(); j++) {
						mission[j] = ((Integer) vec.elementAt(j)).intValue();
					}
					continue;
				}
			}
		} catch (IOException e) {
			if (Sys.ENABLE_LOG) {
				System.out.println("exception on debug");
			}
			Log2.logException(e);
			// A read failure turns off the apply step. Only IOException is caught here, so a
			// non-numeric value throws out of the method.
			debugOn = false;
		}

		if (debugOn) {
			loadMap(mapName, bornX, bornY);
			
			if ("map".equals(type)) {
				
			} else if ("trailer".equals(type)) {
				playMovie(movieName);
			}
			
			// 数据按(编号, 数值)成对出现
			if (item != null) {
				// An odd count is skipped as a whole. For {3, 10, 5, 1}, item 3 is set to 10 and
				// item 5 to 1.
				if (item.length % 2 == 0) {
					defineItem(item);
				}
			}
			
			// mode defaults to 0, so a file without a mode line switches undead mode off.
			setHeroMode(mode);
			
			if (mission != null) {
				if (mission.length % 2 == 0) {
					defineMission(mission);
				}
			}
		}
	}
	
	public static void defineItem(int[] item) {
		for (int i = 0; i < item.length; i+=2) {
			Global.itemList[item[i]].setValue(item[i+1]);
		}
	}
	
	public static void defineMission(int[] mission) {
		for (int i = 0; i < mission.length; i+=2) {
			Global.missions[mission[i]].status = mission[i+1];
		}
	}
	
	public static void loadMap(String mapName, int x, int y) {
		// Global.loadBin runs before mm is cleared and re-initialized, and the map script is
		// loaded last.
		Global.loadBin();
		SimpleGame.instance.mm.clear();
		SimpleGame.instance.mm.init();
		ScriptCommands.loadMap(SimpleGame.instance, mapName, x, y);
	}
	
	public static void playMovie(String name) {
		// The scene must be loaded before start, and only then does movie become the current
		// system.
		SimpleGame.instance.movie.loadScene(name);
		SimpleGame.instance.movie.start();
		SimpleGame.instance.setCurrSys(SimpleGame.instance.movie, -1, true, true, true);
	}
	
	public static void setHeroMode(int status) {
		// Values other than 0 or 1 leave MODE_UNDEAD unchanged.
		if (status == 0) {
			Sys.MODE_UNDEAD = false;
		} else if (status == 1) {
			Sys.MODE_UNDEAD = true;
		}
	}
}
