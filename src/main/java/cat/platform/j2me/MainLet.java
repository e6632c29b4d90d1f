/*
 * Boots the game as a MIDlet. The constructor links a MyGameCanvas and a SimpleGame engine to each
 * other, initializes the engine, starts the canvas loop on its own thread and shows the canvas.
 * The lifecycle callbacks do nothing. quitApp ends the MIDlet and clears the static instance,
 * after which getDisplay has no instance to read.
 */
package cat.platform.j2me;

import framework.Engine;
import framework.Platform;
import framework.SimpleGame;
import framework.util.Log2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainLet extends MIDlet {
	public Display display;
	public Platform platform;
        public static MainLet instance;
	public Engine engine;
	public MyGameCanvas canvas;

public MainLet() {
 try {
       instance = this;
       canvas = new MyGameCanvas();
       platform = canvas;
       display = Display.getDisplay(this);
       engine = new SimpleGame();
       canvas.setEngine(engine);
       engine.setPlatform(canvas);
       engine.init();

       new Thread(canvas).start();
       display.setCurrent(canvas);
   } catch (Exception exc) {
        Log2.logException(exc);
   }
}

protected final void startApp() {
}

protected final void pauseApp() {	
}

protected final void destroyApp(final boolean unconditional) {
}

public static Display getDisplay() {
	   return instance.display;
}
	
public static void quitApp(){
       MainLet.instance.notifyDestroyed();
       MainLet.instance = null;
   }

}
