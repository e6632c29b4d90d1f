/*
 * Gives drawing access to an image's bitmap by extending Graphics, overriding the clip, colour,
 * grayscale and translate methods so that each runs its superclass version while holding this
 * object's monitor. Calls to these methods on one instance from different threads therefore run
 * one at a time.
 */
package javax.microedition.lcdui;

public class ImageGraphics extends Graphics {
    /**
     * The bitmap is fetched before the superclass constructor runs, so a null image fails here
     * with a NullPointerException.
     */
    ImageGraphics(final Image image) {
        super(image.getBitmap());
    }

    @Override
    public void clipRect(final int x, final int y, final int width, final int height) {
        // Locks on this instance, the same monitor any other synchronized(this) block on this
        // object uses.
        synchronized (this) {
            super.clipRect(x, y, width, height);
        }
    }

    @Override
    public int getClipX() {
        // Each getter locks only for its own call, so a setClip from another thread can land
        // between getClipX and getClipY.
        synchronized (this) {
            return super.getClipX();
        }
    }

    @Override
    public int getClipY() {
        synchronized (this) {
            return super.getClipY();
        }
    }

    @Override
    public void setClip(final int x, final int y, final int width, final int height) {
        synchronized (this) {
            super.setClip(x, y, width, height);
        }
    }

    @Override
    public void setColor(final int rgb) {
        synchronized (this) {
            super.setColor(rgb);
        }
    }

    @Override
    public void setColor(final int red, final int green, final int blue) {
        synchronized (this) {
            super.setColor(red, green, blue);
        }
    }

    @Override
    public void setGrayScale(final int value) {
        synchronized (this) {
            super.setGrayScale(value);
        }
    }

    @Override
    public void translate(final int x, final int y) {
        synchronized (this) {
            super.translate(x, y);
        }
    }
}
