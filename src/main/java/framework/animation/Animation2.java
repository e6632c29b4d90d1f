/*
 * Plays frame-based actions from sprite data that is loaded once per path and shared between
 * instances. Three static vectors keep path, data and reference count at the same index; load adds
 * or reuses an entry and release gives it back. Each instance tracks its own action, frame and
 * tick, and setAction both selects an action and advances playback by one tick, so it is called
 * once per update before draw. With cacheFrames set, the current action's frames are pre-rendered
 * into images stored on the shared Frame objects. Static stepAndDraw plays lighter sub-animations
 * whose state lives in int rows filled by initState.
 */
package framework.animation;

import framework.Sys;
import framework.util.Rect;
import framework.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation2 {
  /**
   * The three cache vectors are parallel: an entry's path, SpriteSet and Integer reference count
   * sit at the same index, so every add or remove must touch all three.
   */
  public static Vector cachePaths = new Vector();
  public static Vector cacheData = new Vector();
  public static Vector cacheRefCounts = new Vector();
  /**
   * frameTick grows by Sys.FRAME_PER_MM on each setAction call, and the frame advances once it
   * reaches the current frame's duration.
   */
  public int frameIndex;
  public int frameTick;
  public int actionIndex;
  public SpriteSet data;
  public Image[] frames;
  public int[] frameX;
  public int[] frameY;
  /**
   * Starts true, so isFinished reports true until setAction first runs on a valid action.
   */
  private boolean finished = true;
  public boolean looping = true;
  /**
   * Counts down once per wrap to frame 0, and finished is set only when it hits exactly 0; a start
   * value of -1 goes to -2, -3 and so on, so that action never finishes.
   */
  public int loopsLeft = 0;
  public boolean cacheFrames = false;
  /**
   * Each row is an 11-int state that initState fills and stepAndDraw reads; children holds the
   * animation for the row with the same index.
   */
  public int[][] hitState = new int[22][11];
  public Animation2[] children = new Animation2[22];

  /**
   * The previous animation is released before loading, so its reference count drops before this
   * one takes its share.
   */
  public Animation2(Animation2 paramAnimation2, String paramString) {
    if (paramAnimation2 != null)
      paramAnimation2.release();
    load(paramString);
  }

  public Animation2(String paramString) {
    this(paramString, (byte) 0);
  }

  public Animation2(String paramString, byte paramByte) {
    load(paramString);
  }
  
  // Shares loaded sprite data between instances, counting references per path.
  private void load(String paramString){
	  // Normalizing the suffix makes "hero" and "hero.bin" share one cache entry.
	  if (!paramString.endsWith(".bin")){
		  paramString = new StringBuilder(String.valueOf(paramString)).append(".bin").toString();
	  }
	  if (Sys.ENABLE_LOG) System.out.println("ani path=" + paramString);
	  // On a hit the count goes up by one; on a miss a new SpriteSet is built and appended to all
	  // three vectors with count 1.
	  int i = cachePaths.indexOf(paramString);
	  if (i != -1) {
	      SpriteSet localAnimationData1 = (SpriteSet)cacheData.elementAt(i);
	      int j = ((Integer)cacheRefCounts.elementAt(i)).intValue();
	      cacheRefCounts.setElementAt(new Integer(j + 1), i);
	      this.data = localAnimationData1;
	    } else {
	      SpriteSet localAnimationData2 = new SpriteSet(paramString);
	      cachePaths.addElement(paramString);
	      cacheData.addElement(localAnimationData2);
	      cacheRefCounts.addElement(new Integer(1));
	      this.data = localAnimationData2;
	    }
	    // Users registered here are removed again in release.
	    this.data.addUser(this);
  }

  /**
   * State row layout: [1] action, [2] frame, [3] loop flag, [4] and [5] position, [6] flip mode,
   * [7] active flag, [9] relative flag, [10] tick. With [9] == 1 the row position is an offset
   * from the given point, e.g. x 100 with [4] = 8 draws at 108; otherwise the row position is used
   * as is.
   */
  public static void stepAndDraw(int[] paramArrayOfInt, int paramInt1, int paramInt2, Graphics paramGraphics, Animation2 paramAnimation2) {
    if (paramArrayOfInt[9] == 1) {
    	paramInt1 += paramArrayOfInt[4];
    	paramInt2 += paramArrayOfInt[5];
    } else {
    	paramInt1 = paramArrayOfInt[4];
    	paramInt2 = paramArrayOfInt[5];
    }
    // Rows with [7] at 0 are skipped entirely, neither drawn nor advanced.
    if (paramArrayOfInt[7] > 0) {
    	if (paramArrayOfInt[6] == 2)
    		paramAnimation2.data.animations[paramArrayOfInt[1]].frames[paramArrayOfInt[2]].drawFlipped(paramGraphics, paramInt1, paramInt2);
      else
    	  paramAnimation2.data.animations[paramArrayOfInt[1]].frames[paramArrayOfInt[2]].drawAt(paramGraphics, paramInt1, paramInt2);
      int i = paramAnimation2.data.animations[paramArrayOfInt[1]].durations[paramArrayOfInt[2]];
      int j = paramAnimation2.data.animations[paramArrayOfInt[1]].frames.length;
      // The tick is checked before it grows, so a reset to 0 is followed by one increment in the
      // same call. At the last frame the row wraps to frame 0 and, unless [3] is -1, is switched
      // off.
      if (paramArrayOfInt[10] >= i) {
    	  paramArrayOfInt[10] = 0;
        if (paramArrayOfInt[2] < j - 1) {
        	paramArrayOfInt[2] += 1;
        } else {
          if (paramArrayOfInt[3] != -1)
            paramArrayOfInt[7] = 0;
          paramArrayOfInt[2] = 0;
        }
      }
      paramArrayOfInt[10] += Sys.FRAME_PER_MM;
    }
  }

  /**
   * Returns true as soon as one box of the first set whose colorIndex equals paramInt3 overlaps
   * one box of the second set with colorIndex 0, each box shifted by its owner's position. Null
   * sets give false, as do empty ones.
   */
  public static boolean checkCollision(ColorBox[] paramArrayOfColorBox1, int paramInt1, int paramInt2, int paramInt3, ColorBox[] paramArrayOfColorBox2, int paramInt4, int paramInt5) {
    if ((paramArrayOfColorBox1 == null) || (paramArrayOfColorBox2 == null))
      return false;
    for (int i = 0; i < paramArrayOfColorBox1.length; i++) {
      ColorBox localColorBox1 = paramArrayOfColorBox1[i];
      if (localColorBox1.colorIndex == paramInt3)
        for (int j = 0; j < paramArrayOfColorBox2.length; j++) {
          ColorBox localColorBox2 = paramArrayOfColorBox2[j];
          if ((localColorBox2.colorIndex == 0) && (Utils.rectsOverlap(localColorBox1.x + paramInt1, localColorBox1.y + paramInt2, localColorBox1.width, localColorBox1.height, localColorBox2.x + paramInt4, localColorBox2.y + paramInt5, localColorBox2.width, localColorBox2.height)))
      	  return true;
        }
    }
    return false;
  }

  // Renders each frame of the action into a transparent image, using magenta as the key color.
  private void buildFrameCache(int paramInt) {
    // Frames that already carry an image, made by this or another instance sharing the SpriteSet,
    // are reused rather than redrawn.
    int i = this.data.animations[paramInt].frames.length;
    this.frames = new Image[i];
    this.frameX = new int[i];
    this.frameY = new int[i];
    for (int j = 0; j < i; j++) {
      Frame localFrame = this.data.animations[paramInt].frames[j];
      Rect localRect = localFrame.getBounds();
      if (localFrame.image == null) {
    	  Image[] arrayOfImage = this.frames;
        int k = localRect.width;
        int m = localRect.height;
        // Drawing at the negated bounds origin moves the frame's top-left corner to pixel (0,0);
        // e.g. bounds x = -10 draws at 10, and frameX keeps -10 so draw adds it back.
        int n = -localRect.x;
        int i1 = -localRect.y;
        int[] arrayOfInt = new int[k * m];
        Image localImage = Image.createImage(k, m);
        Graphics gi = localImage.getGraphics();
        gi.setColor(-65281);
        gi.fillRect(0, 0, k, m);
        if (this.data.animations[paramInt].frames.length > this.frameIndex)
        {
        	this.data.animations[paramInt].frames[j].drawAt(gi, n, i1);
        }
        // Key-colored pixels become 0, which createRGBImage with alpha on treats as fully
        // transparent.
        localImage.getRGB(arrayOfInt, 0, k, 0, 0, k, m);
        for (int i2 = 0; i2 < arrayOfInt.length; i2++)
        {
          if (arrayOfInt[i2] == -65281) {
            arrayOfInt[i2] = 0;
          }
        }
        arrayOfImage[j] = Image.createRGBImage(arrayOfInt, k, m, true);
        // Stored on the shared Frame so later builds, and other instances, pick it up.
        localFrame.image = this.frames[j];
        this.frameX[j] = localRect.x;
        this.frameY[j] = localRect.y;
      } else {
    	this.frames[j] = localFrame.image;
        this.frameX[j] = localRect.x;
        this.frameY[j] = localRect.y;
      }
    }
  }

  /**
   * Returns the number of actions in the data.
   */
  public final int actionCount() {
    return this.data.animations.length;
  }

  public final void setLoops(int paramInt) {
    this.loopsLeft = paramInt;
  }

  /**
   * Call once per update: besides choosing action paramInt1 it advances the tick and frame.
   * paramInt2 is the loop count, applied when the action changes and loopsLeft is not positive, or
   * whenever loopsLeft is 0.
   */
  public final void setAction(int paramInt1, int paramInt2) {
    this.finished = false;
    // An action index past the end only marks the animation finished; nothing else changes.
    if (paramInt1 >= this.data.animations.length) {
    	this.finished = true;
    } else if (this.data.animations[this.actionIndex].frames.length <= this.frameIndex) {
    	this.finished = true;
    } else {
      // Switching action restarts at frame 0 with a zero tick.
      if (this.actionIndex != paramInt1) {
    	int oldAction = this.actionIndex;
    	this.actionIndex = paramInt1;
    	this.frameIndex = 0;
    	this.frameTick = 0;
        if (this.cacheFrames) {
        	  // Images of old-action frames that the new action does not also use, compared by
        	  // equals, are dropped before the new cache is built.
        	  for (int i = 0; i < this.data.animations[oldAction].frames.length; i++) {
            boolean found = false;
            int j = 0;
            while (j < this.data.animations[paramInt1].frames.length) {
              if (this.data.animations[oldAction].frames[i].equals(this.data.animations[paramInt1].frames[j]))
              {
                found = true;
                break;
              }
              j++;
            }
            if (!found) {
              if (Sys.ENABLE_LOG) System.out.println("remove old frame " + i);
              this.data.animations[oldAction].frames[i].image = null;
            }
          }
          if (this.frames != null) {
        	  for (int k=0;k<this.frames.length;k++){
        		  this.frames[k] = null;
        	  }
        	  this.frames = null;
          }
          buildFrameCache(paramInt1);
        }
        if (this.loopsLeft <= 0)
        {
          this.loopsLeft = paramInt2;
        }
      }
      else if ((this.cacheFrames) && (this.frames == null)) {
    	  buildFrameCache(paramInt1);
      }
      if (this.loopsLeft == 0) {
    	  this.loopsLeft = paramInt2;
      }
      // Example with 3 frames and loopsLeft 2: frames run 0, 1, 2 then wrap, leaving 1; after the
      // second wrap it is 0 and finished is set. looping is true only on a call that wraps.
      if (this.frameTick >= this.data.animations[this.actionIndex].durations[this.frameIndex]) {
    	  this.frameTick = 0;
        if (this.frameIndex < this.data.animations[this.actionIndex].frames.length - 1) {
        	this.frameIndex += 1;
        	this.looping = false;
        } else {
          this.looping = true;
          this.frameIndex = 0;
          this.loopsLeft -= 1;
          if (this.loopsLeft == 0)
        	  this.finished = true;
        }
      }
      this.frameTick += Sys.FRAME_PER_MM;
    }
  }

  /**
   * An out-of-range frame index draws nothing.
   */
  public final void draw(Graphics paramGraphics, int paramInt1, int paramInt2) {
    // Cached images start at the frame's bounds corner, so the stored offset is added to the
    // position.
    if (this.data.animations[this.actionIndex].frames.length > this.frameIndex)
      if (this.cacheFrames)
    	paramGraphics.drawImage(this.frames[this.frameIndex], this.frameX[this.frameIndex] + paramInt1, this.frameY[this.frameIndex] + paramInt2, Graphics.TOP | Graphics.LEFT);
      else
        this.data.animations[this.actionIndex].frames[this.frameIndex].drawAt(paramGraphics, paramInt1, paramInt2);
  }
  
  /**
   * Draws action paramInt1 at this instance's frameIndex without advancing anything; cached images
   * are used only for the current action, since frames holds just that action.
   */
  public final void drawAction(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3) {
	    if (this.data.animations[paramInt1].frames.length > this.frameIndex)
	      if (this.cacheFrames && paramInt1 == this.actionIndex)
	    	paramGraphics.drawImage(this.frames[this.frameIndex], this.frameX[this.frameIndex] + paramInt2, this.frameY[this.frameIndex] + paramInt3, Graphics.TOP | Graphics.LEFT);
	      else
	        this.data.animations[paramInt1].frames[this.frameIndex].drawAt(paramGraphics, paramInt2, paramInt3);
	  }

  /**
   * Fills row paramInt1 in the layout stepAndDraw reads: frame and tick start at 0, [7] starts
   * active at 1, [8] is -1, and the rest take the arguments ([0] paramInt8, [1] action, [3] loop
   * flag, [4] and [5] position, [6] flip, [9] relative flag). The child animation goes into
   * children at the same index.
   */
  public final void initState(int[][] paramArrayOfInt, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, 
		  Animation2 paramAnimation2, int paramInt8) {
    int[] arrayOfInt = paramArrayOfInt[paramInt1];
    arrayOfInt[0] = paramInt8;
    arrayOfInt[1] = paramInt2;
    arrayOfInt[2] = 0;
    arrayOfInt[3] = paramInt7;
    arrayOfInt[4] = paramInt3;
    arrayOfInt[5] = paramInt4;
    arrayOfInt[6] = paramInt5;
    arrayOfInt[7] = 1;
    arrayOfInt[8] = -1;
    arrayOfInt[9] = paramInt6;
    arrayOfInt[10] = 0;
    this.children[paramInt1] = paramAnimation2;
  }

  /**
   * Since the action is unchanged, this only advances playback one tick with the current loop
   * count.
   */
  public final void replay() {
    setAction(this.actionIndex, this.loopsLeft);
  }

  /**
   * Unlike setAction, changes neither the cached images, the loop count nor the finished flag.
   */
  public final void jumpTo(int paramInt) {
    this.actionIndex = paramInt;
    this.frameIndex = 0;
    this.frameTick = 0;
  }

  public final Frame currentFrame() {
    return this.data.animations[this.actionIndex].frames[this.frameIndex];
  }

  public final Frame frameAt(int paramInt) {
    return this.data.frames[paramInt];
  }

  public final Animation actionAt(int paramInt) {
    return this.data.animations[paramInt];
  }

  /**
   * Always the bounds of frame 0 of the current action, whatever frame is showing.
   */
  public final Rect getBounds() {
    return this.data.animations[this.actionIndex].frames[0].getBounds();
  }

  public final boolean isFinished() {
    return this.finished;
  }

  /**
   * True while the current action shows its last frame.
   */
  public final boolean atLastFrame() {
    return this.frameIndex == this.data.animations[this.actionIndex].frames.length - 1;
  }

  /**
   * True if any frame of the action has a box with colorIndex 0, the kind checkCollision tests in
   * its second set.
   */
  public final boolean hasBlockArea(int paramInt) {
    boolean bool = false;
    Animation localAnimation = this.data.animations[paramInt];
    for (int i = 0; i < localAnimation.frames.length; i++) {
      Frame localFrame = localAnimation.frames[i];
      for (int j = 0; j < localFrame.rects.length; j++)
        if (localFrame.rects[j].colorIndex == 0)
        {
          bool = true;
          return bool;
        }
    }
    return bool;
  }

  public final Animation currentAction() {
    return this.data.animations[this.actionIndex];
  }

  /**
   * Same scan as hasBlockArea, but for colorIndex 1.
   */
  public final boolean hasTriggerArea(int paramInt) {
    boolean bool = false;
    Animation localAnimation = this.data.animations[paramInt];
    for (int i = 0; i < localAnimation.frames.length; i++) {
      Frame localFrame = localAnimation.frames[i];
      for (int j = 0; j < localFrame.rects.length; j++)
        if (localFrame.rects[j].colorIndex == 1)
        {
          bool = true;
          return bool;
        }
    }
    return bool;
  }

  /**
   * With other users left, only the count drops and this instance's cached images for its current
   * action are cleared; the last user removes the entry from all three vectors and releases the
   * data.
   */
  public final void release() {
    int i = cachePaths.indexOf(this.data.path);
    int j = ((Integer)cacheRefCounts.elementAt(i)).intValue();
    if (j > 1) {
      j--;
      cacheRefCounts.setElementAt(new Integer(j), i);
      if ((this.cacheFrames) && (this.data.animations.length > 0) && (this.data.animations[this.actionIndex] != null))
        for (int k = 0; k < this.data.animations[this.actionIndex].frames.length; k++)
          this.data.animations[this.actionIndex].frames[k].image = null;
    } else {
      cachePaths.removeElementAt(i);
      cacheData.removeElementAt(i);
      this.data.release();
      cacheRefCounts.removeElementAt(i);
    }
    this.data.removeUser(this);
  }

  /**
   * True right after a frame starts, since the tick is reset to 0 and then raised by one step in
   * the same setAction call.
   */
  public final boolean isFrameDone() {
    return this.frameTick == Sys.FRAME_PER_MM;
  }

  /**
   * Zeroes every row of hitState; children are left as they are.
   */
  public final void clearState() {
    for (int i = 0; i < this.hitState.length; i++)
      for (int j = 0; j < this.hitState[i].length; j++)
        this.hitState[i][j] = 0;
  }
}
