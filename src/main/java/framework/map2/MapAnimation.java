package framework.map2;

import javax.microedition.lcdui.Image;

/**
 * A map's animated image (clouds, fog): read by TileMap.readAnims, then moved one pixel every
 * |speed| frames in the speed's direction and wrapped around the map by TileMap.drawAnims.
 */
public final class MapAnimation {
    public TileMap map;
    public String imageName;
    public Image image;
    public int x, y;
    public int speedX, speedY;
    public int tickX, tickY;
    /**
     * Drawn in the pass before the tiles when set, otherwise after the sprites.
     */
    public boolean foreground;

    public MapAnimation(TileMap map) {
        this.map = map;
    }
}
