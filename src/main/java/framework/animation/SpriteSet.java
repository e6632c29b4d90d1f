/*
 * Loads one sprite file into images, parts, frames and animations, in that order, since each later
 * kind refers to earlier ones by index. Images go through a cache of three parallel static Vectors
 * shared by every set, where one index holds a name, its image and a reference count. Loading a
 * name again reuses the cached image and raises its count, and release lowers counts and drops an
 * entry whose count would reach zero. A path containing "link" names a small file of variant bytes
 * that renames each image to a numbered variant. userSlots separately tracks Animation2 users in a
 * growable array.
 */
package framework.animation;

import framework.Sys;
import framework.util.Log2;
import framework.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 精灵资源集：图片、模块、帧与动画
 */
public final class SpriteSet {
	/** 所有的模块 */
	public Part[] parts;
	public Frame[] frames;
	public Animation[] animations;
	public Image[] images;
	public Image[] alphaImages; //alpha= xxx_alf 这样来识别.
	static public Vector imageCache = new Vector();
	static public Vector refCounts = new Vector();
	static public Vector cacheKeys = new Vector(); //imageCache对应的名称

	/**
	 * The constructor lowers this to the part count when that is smaller.
	 */
	public int cacheLimit = 128;
	public Part[] partCache;

	public String path; //用于调试，输出信息
	public String[] imageNames;
	public int userCapacity = 16; //userSlots的容量
	/**
	 * userCapacity is declared before this line, so this initializer sees 16.
	 */
	public Animation2[] userSlots = new Animation2[userCapacity];
	public int userCount = 0; //userSlots中已使用的位置数

	public boolean linked = false; //是否是链接文件
	public byte[] linkData = null; //链接数据

	/**
	 * this.path keeps the path as given, including the link part, while the local path is
	 * rewritten and used to read the sprite data.
	 */
	public SpriteSet(String path) {
		this.path = path; //调试名称
		if (path.indexOf("link") != -1) {
			linked = true;
			DataInputStream dis = Utils.openStream(path);
			try {
				// The link file is one count byte followed by that many variant bytes, one for
				// each image in order.
				linkData = new byte[dis.readByte()];
				for (int i = 0; i < linkData.length; i++) {
					linkData[i] = dis.readByte();
				}
			} catch (IOException ex) {
				Log2.logException(ex);
			} finally {
				try {
					dis.close();
				} catch (IOException ex) {
				}
			}
			// Cuts six characters starting at "link", the word plus two more, so "xlink01y"
			// becomes "xy", and the sprite data is read from that file.
			path = path.substring(0, path.indexOf("link"))
					+ path.substring(path.indexOf("link") + 6);
		}
		readData(Utils.openStream(path));
		cacheLimit = parts.length < cacheLimit ? parts.length : cacheLimit;
		partCache = new Part[cacheLimit];
	}

	/**
	 * Searches the shared cache by name. A hit bumps the count; a miss loads the image from
	 * spriteRoot and appends it with count 1.
	 */
	private static Image loadImage(String name) {
		for (int i = 0; i < cacheKeys.size(); i++) {
			if (cacheKeys.elementAt(i).toString().equals(name)) {
				Integer count = (Integer) refCounts.elementAt(i);
				refCounts.setElementAt(new Integer(count.intValue() + 1), i);
				return (Image) imageCache.elementAt(i);
			}
		}
		Image img = Utils.loadImage(Sys.spriteRoot + name);
		imageCache.addElement(img);
		cacheKeys.addElement(name);
		refCounts.addElement(new Integer(1));
		return img;
	}

	private void readData(DataInputStream dis) {
		try {
			byte imageLens = dis.readByte();
			this.images = new Image[imageLens];
			this.imageNames = new String[imageLens];
			for (int i = 0; i < imageLens; i++) {
				imageNames[i] = dis.readUTF();
				if (linked) {
					String name = imageNames[i];
					// The variant byte prints in decimal, so byte 3 and "hero" give the key
					// "3.hero". linkData must hold at least as many bytes as there are images.
					byte lindIndex = linkData[i];
					String tempName = lindIndex + "." + name;
					// release looks images up by imageNames, so the variant's name is kept there.
					imageNames[i] = tempName;

					Image img = null;
					int k = 0;
					for (; k < cacheKeys.size(); k++) {
						if (cacheKeys.elementAt(k).toString().equals(tempName)) {
							Integer count = (Integer) refCounts.elementAt(k);
							refCounts.setElementAt(new Integer(count.intValue() + 1), k);
							img = (Image) imageCache.elementAt(k);
							break;
						}
					}

					// True only when the search above found no matching key.
					if (k >= cacheKeys.size()) {
						// The variant's name is the cache key, so each variant is cached apart
						// from the plain image.
						img = Utils.loadImageAuto(Sys.spriteRoot + tempName);
						imageCache.addElement(img);
						cacheKeys.addElement(tempName);
						refCounts.addElement(new Integer(1));
					}

					images[i] = img;
				} else {
					images[i] = loadImage(imageNames[i]);
				}
			}
			//part 信息
			short size = dis.readShort(); //part lens
			parts = new Part[size];
			for (int i = 0; i < size; i++) {
				Part p = new Part();
				p.load(i, dis, this);//依次载入部件信息
				parts[i] = p;
			}
			//frame info
			short frameSize = dis.readShort();
			frames = new Frame[frameSize];
			for (int i = 0; i < frameSize; i++) {
				Frame pf = new Frame();
				pf.load(i, dis, this);
				frames[i] = pf;
			}
			//动作
			size = dis.readShort(); //animation lens
			animations = new Animation[size];
			for (int i = 0; i < size; i++) {
				Animation pa = new Animation();
				pa.load(i, dis, this);//依次载入动画信息
				animations[i] = pa;
			}
		} catch (Exception ex) {
			// Any failure is logged with the set's path, and arrays not yet assigned stay null.
			Log2.logMessage("path=null " + path);
			Log2.logException(ex);
		} finally {
			try {
				dis.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Counts down each image key and removes the entry from all three Vectors together when its
	 * count is 1, so the Vectors stay aligned by index. Alpha image keys are the image name plus
	 * "_alf".
	 */
	public final void release() {
		for (int i = 0; i < imageNames.length; i++) {
			for (int j = 0; j < cacheKeys.size(); j++) {
				if (cacheKeys.elementAt(j).equals(imageNames[i])) {
					Integer count = (Integer) refCounts.elementAt(j);
					if (count.intValue() > 1) {
						refCounts.setElementAt(new Integer(count.intValue() - 1), j);
					} else {
						refCounts.removeElementAt(j);
						imageCache.removeElementAt(j);
						cacheKeys.removeElementAt(j);
					}
				}
			}
			images[i] = null;
		}

		images = null;
		if (alphaImages != null) {
			for (int i = 0; i < alphaImages.length; i++) {
				for (int j = 0; j < cacheKeys.size(); j++) {
					if (cacheKeys.elementAt(j).equals(imageNames[i] + "_alf")) {
						Integer count = (Integer) refCounts.elementAt(j);
						if (count.intValue() > 1) {
							refCounts.setElementAt(new Integer(count.intValue() - 1), j);
						} else {
							refCounts.removeElementAt(j);
							imageCache.removeElementAt(j);
							cacheKeys.removeElementAt(j);
						}
					}
				}
				alphaImages[i] = null;
			}
			alphaImages = null;
		}
	}

	/**
	 * Appends until the array is full. After that, it first reuses a hole left by removeUser,
	 * otherwise doubles the array. Example: 16 full → capacity 32, elem at index 16, userCount
	 * 17. userCount never decreases.
	 */
	public final void addUser(Animation2 elem) {
		// The array is full only when userCount equals userCapacity. After growth, userCount is
		// one past the old capacity, so later calls append until the new array fills.
		if (userCount == userCapacity) {
			for (int i = 0; i < userSlots.length; i++) {
				if (userSlots[i] == null) {
					userSlots[i] = elem;
					return;
				}
			}
			userCapacity <<= 1;
			Animation2[] es = new Animation2[userCapacity];
			System.arraycopy(userSlots, 0, es, 0, userSlots.length);
			userSlots = es;
			// userCapacity >> 1 is the old length, which is the first slot of the new half.
			userSlots[userCapacity >> 1] = elem;
			userCount++;
		} else {
			userSlots[userCount++] = elem;
		}
	}

	/**
	 * Only the first equal entry is cleared. The slot becomes null for addUser to reuse.
	 */
	public final void removeUser(Animation2 c) {
		for (int i = 0; i < userSlots.length; i++) {
			if (userSlots[i] == null) {
				continue;
			}
			// Matches with equals rather than identity.
			if (userSlots[i].equals(c)) {
				userSlots[i] = null;
				return;
			}
		}
	}

	@Override
	public final String toString() {
		return "frames=" + (frames == null ? "null" : "" + frames.length)
				+ " action=" + (animations == null ? "null" : "" + animations.length);
	}
}
