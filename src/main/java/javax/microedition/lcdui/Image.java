package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordanex.ShanZhaiActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * MIDP Image over an ARGB_8888 Bitmap. Images from createImage(width, height) are mutable and
 * drawn on through getGraphics; the others are not.
 */
public class Image {
	public Bitmap bitmap;

	Image(Bitmap bitmap) {
		// Pixels are drawn 1:1, never scaled for the device density.
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Graphics getGraphics() {
		return new ImageGraphics(this);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** Unpremultiplied ARGB values, in MIDP's parameter order (that of Bitmap.getPixels). */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	/**
	 * Reads a PNG or JPEG from the app's assets; a leading "/" is dropped. Throws IOException when
	 * the asset is missing or cannot be decoded.
	 */
	public static Image createImage(String name) throws IOException {
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		InputStream in = ShanZhaiActivity.getInstance().getAssets().open(name);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options());
			if (bitmap == null) {
				throw new IOException("cannot decode " + name);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	/** A copy of the region, turned by one of the Sprite.TRANS_* transforms. */
	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		return new Image(Bitmap.createBitmap(image.bitmap, x, y, width, height,
				Graphics.transformMatrix(transform, width, height), false));
	}

	/** Decodes a PNG or JPEG held in the array. */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength, options());
		if (bitmap == null) {
			throw new IllegalArgumentException("cannot decode image data");
		}
		return new Image(bitmap);
	}

	/** A mutable image, white as in MIDP. */
	public static Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		return new Image(bitmap);
	}

	/** With processAlpha false every pixel is opaque. */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		if (!processAlpha) {
			rgb = rgb.clone();
			for (int i = 0; i < rgb.length; i++) {
				rgb[i] |= 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888));
	}

	/** Decoding keeps the pixels as stored: ARGB_8888 and no density scaling. */
	private static BitmapFactory.Options options() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}
}
