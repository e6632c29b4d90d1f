/*
 * Names the eight MIDP sprite transform codes, 0 to 7, which Image.createImage passes to
 * Graphics.transformMatrix to turn a copied region.
 */
package javax.microedition.lcdui.game;

/** The MIDP sprite transforms. */
public class Sprite {
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR_ROT90 = 7;
}
