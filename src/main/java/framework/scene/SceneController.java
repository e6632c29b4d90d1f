/*
 * Runs a cutscene as a game subsystem. loadScene parses a scene file into sprites split into back,
 * main and front layers, timed events and a camera timeline, optionally over a tile map; start
 * then switches the game to its movie subsystem. Each logic tick fires events due at the current
 * frame and advances the frame counter that sprites and timeline read. At the scene's duration it
 * tears down the map or its sprites and hands control back to the subsystem captured at
 * construction. paint clears to black and lets the timeline draw.
 */
package framework.scene;

import framework.Global;
import framework.SimpleGame;
import framework.SubSys;
import framework.Sys;
import framework.save.RecordWriter;
import framework.event.Event;
import framework.event.ScreenEffectEvent;
import framework.event.SpeechEvent;
import framework.util.Log2;
import framework.util.Utils;
import framework.map2.TileMap;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SceneController implements SubSys {
    public Timeline timeline;
    public TileMap map;
    public Event[] effects;
    public int duration;
    public AnimatedSprite[] sprites;
    public int frame;
    public boolean running;
    /**
     * True when loadScene built its own map rather than reusing the game's, so ending the scene
     * clears that map.
     */
    public boolean ownsMap;
    /**
     * 1 when the scene names a map, else 0.
     */
    public int hasMap;
    public SimpleGame game;
    private SubSys returnSys;
    public AnimatedSprite[] mainSprites;
    public AnimatedSprite[] backSprites;
    public AnimatedSprite[] frontSprites;

    @Override
    public final void init() {
    }

    public SceneController(SimpleGame game) {
        this.game = game;
        this.returnSys = game.mm;
    }

    public final void start() {
        this.running = true;
        this.frame = 0;
        if (this.ownsMap) {
            this.game.setCurrSys(this.game.movie, 0, true, true, true);
        } else {
            this.game.setCurrSys(this.game.movie, -1, false, true, false);
        }
        // Restored to 100 in logic when the scene ends.
        Sys.FRAME_PER_MM = 50;
    }

    public final void loadScene(String name) {
        if (!name.endsWith(".scene")) {
            name += ".scene";
        }
        try {
            DataInputStream in = Utils.openStream(Sys.sceneRoot + name);
            this.duration = in.readShort();
            String mapName = in.readUTF();
            // With no map, sprites are drawn directly by paintSprites instead of through a map.
            if (mapName.equals("")) {
                this.hasMap = 0;
                this.ownsMap = false;
            } else {
                this.hasMap = 1;
                if (!mapName.endsWith(".map")) {
                    mapName += ".map";
                }
                // Reuse the game's current map when it has the same name, so the scene plays over
                // it without reloading.
                if (this.game.mm.mapController == null || !mapName.equals(this.game.mm.mapController.mapName)) {
                    this.map = new TileMap(this.game.mm);
                    this.map.loadMap(mapName, 0, 0, true, false);
                    this.ownsMap = true;
                } else {
                    this.map = this.game.mm.mapController;
                    this.ownsMap = false;
                }
            }
            // Counts are signed bytes. Two passes follow: first count sprites per layer to size
            // the arrays, then fill them; layer 0 is back, 1 is main and any other value is front.
            int length = in.readByte();
            AnimatedSprite[] sprites = new AnimatedSprite[length];
            int mlayer = 0;
            int blayer = 0;
            int flayer = 0;
            for (int i = 0; i < length; i++) {
                AnimatedSprite sprite = new AnimatedSprite(i, this);
                sprite.read(in);
                sprites[i] = sprite;
                if (sprite.layer == 0) {
                    blayer++;
                } else {
                    if (sprite.layer == 1) {
                        mlayer++;
                    } else {
                        flayer++;
                    }
                }
            }
            this.sprites = sprites;
            this.mainSprites = new AnimatedSprite[mlayer];
            this.backSprites = new AnimatedSprite[blayer];
            this.frontSprites = new AnimatedSprite[flayer];
            mlayer = 0;
            blayer = 0;
            flayer = 0;
            for (int i = 0; i < length; i++) {
                if (sprites[i].layer == 1) {
                    this.mainSprites[mlayer] = sprites[i];
                    mlayer++;
                } else {
                    if (sprites[i].layer == 0) {
                        this.backSprites[blayer] = sprites[i];
                        blayer++;
                    } else {
                        this.frontSprites[flayer] = sprites[i];
                        flayer++;
                    }
                }
            }
            // Once added, the map draws the sprites itself at map layers 0, 1 and 2; logic removes
            // them again when the map is shared.
            if (this.hasMap == 1) {
                this.map.addObjs(this.backSprites, 0);
                this.map.addObjs(this.mainSprites, 1);
                this.map.addObjs(this.frontSprites, 2);
            }
            length = in.readByte();
            this.effects = new Event[length];
            for (int i2 = 0; i2 < length; i2++) {
                Event event = null;
                switch (in.readByte()) {
                    case 0:
                        event = new SpeechEvent();
                        event.read(in);
                        break;
                    case 1:
                        event = new ScreenEffectEvent();
                        event.read(in);
                        break;
                    // Unknown event types leave a null entry, which logic skips.
                    default:
                        break;
                }
                this.effects[i2] = event;
            }
            // Read last because sprite keyframes index into sprites and the timeline captures map.
            this.timeline = new Timeline();
            this.timeline.read(in, this);
            in.close();
        } catch (Exception e) {
            Log2.logException(e);
        }
    }

    public final void paintSprites(Graphics g, int camX, int camY) {
        // Back, main, then front, so later layers draw on top.
        for (int i = 0; i < this.backSprites.length; i++) {
            this.backSprites[i].draw(g, camX, camY);
        }
        for (int i2 = 0; i2 < this.mainSprites.length; i2++) {
            this.mainSprites[i2].draw(g, camX, camY);
        }
        for (int i3 = 0; i3 < this.frontSprites.length; i3++) {
            this.frontSprites[i3].draw(g, camX, camY);
        }
    }

    @Override
    public final void clear() {
        int i;
        if (this.effects != null) {
            for (i = 0; i < this.effects.length; i++) {
                this.effects[i] = null;
            }
            this.effects = null;
        }
        // Assumes loadScene set a timeline.
        Timeline timeline = this.timeline;
        for (i = 0; i < timeline.keyframes.length; i++) {
            timeline.keyframes[i] = null;
        }
        timeline.keyframes = null;
        this.timeline = null;
    }

    @Override
    public final void logic() {
        // The scene pauses while a text box is up: no events fire and the frame does not advance.
        if (this.running && !Global.isTextBoxActive) {
            if (this.effects != null) {
                for (int i = 0; i < this.effects.length; i++) {
                    // Events fire on the tick whose frame equals their delay; with duration 3,
                    // frames 0 to 3 each get one check, the last on the closing tick.
                    if (this.effects[i] != null && this.effects[i].delay == this.frame) {
                        this.effects[i].execute();
                    }
                }
            }
            if (this.frame < this.duration) {
                this.frame++;
                return;
            }
            this.running = false;
            // An owned map is cleared outright; a shared map only loses the sprites loadScene
            // added and is marked for recentering.
            if (this.ownsMap) {
                this.map.clearMap();
                this.map = null;
                System.gc();
                this.game.setCurrSys(this.returnSys, 0, true, true, true);
            } else {
                if (this.hasMap == 1) {
                    this.map.markRecenter();
                    this.map.removeObjs(this.backSprites, 0);
                    this.map.removeObjs(this.mainSprites, 1);
                    this.map.removeObjs(this.frontSprites, 2);
                    this.map = null;
                    System.gc();
                }
                this.game.setCurrSys(this.returnSys, -1, false, false, false);
            }
            // Undoes the value of 50 set in start.
            Sys.FRAME_PER_MM = 100;
            Global.setFrameDuration(80);
        }
    }

    @Override
    public final void paint(Graphics g) {
        // setColor ignores the alpha byte, so this is black; it shows outside the timeline's clip.
        g.setColor(-16777216);
        g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
        if (this.timeline != null) {
            this.timeline.paint(g, this.frame);
        }
    }

    /**
     * Scenes keep no saved state and ignore pointer input.
     */
    @Override
    public final void load(DataInputStream in) {
    }

    @Override
    public final void save(RecordWriter out) {
    }

    @Override
    public final void pointerPressed(int x, int y) {
    }

    @Override
    public final void pointerDragged(int x, int y) {
    }

    @Override
    public final void pointerReleased(int x, int y) {
    }
}
