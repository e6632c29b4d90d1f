package framework.map2;

import framework.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

/**
 * a tile-sized image, drawn as a filled square when no image is set
 */
final public class Frame {

    public Frame( javax.microedition.lcdui.Image image, int index ) {
        this.image = image;
        this.index = index;
    }

    /**
     * Index -1 marks a frame built without an image, so draw takes the fill branch.
     */
    public Frame() {
        index = -1;
    }

    public final void setAnchor( byte anchor ) {
        this.anchor = anchor;
    }

    /**
     * 只适合当前tilesize的绘制
     * 
     * @param g
     * @param x
     * @param y
     */
    public final void draw( Graphics g, int x, int y ) {
        // Always covers exactly one tileSize square whatever the image size, so an image cut for
        // another tile size is clipped or left short.
        if( this.image != null ) {
            DrawUtil.drawImageRegion( g, image, x, y, TileMap.tileSize, TileMap.tileSize, anchor );
        } else {
            g.setColor( color );
            g.fillRect( x, y, TileMap.tileSize, TileMap.tileSize );
        }
    }

    protected javax.microedition.lcdui.Image image;

    protected byte anchor;

    public int index;

    /**
     * fall back
     */
    private int color;
}
