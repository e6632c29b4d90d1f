/*
 * Bridges platform input and painting to the game: key callbacks normalize the code through
 * Global.standardKey, then send it to Global.scanKey while Global.scaning is set, or to
 * Global.keyState through per-finger slots, and record every held key as one bit of curKeyCode.
 * Releasing a key clears its bit and restores keyState from the tempKey stack, or resets all key
 * state. Touch callbacks only toggle the Global dragged and pointerPressed flags, and paint hands
 * drawing to the subclass's render.
 */
package framework;

import com.nordanex.achieve.AndroidSystem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏的基类
 */
public abstract class BaseGame implements Engine
{
    /**
     * Each constant is a distinct bit, so several held keys combine in curKeyCode; for example,
     * holding 5 and UP gives 32 | 4096 = 4128.
     */
    public static final int  KEY_0          = 1;
    public static final int  KEY_1          = 1 << 1;
    public static final int  KEY_2          = 1 << 2;
    public static final int  KEY_3          = 1 << 3;
    public static final int  KEY_4          = 1 << 4;
    public static final int  KEY_5          = 1 << 5;
    public static final int  KEY_6          = 1 << 6;
    public static final int  KEY_7          = 1 << 7;
    public static final int  KEY_8          = 1 << 8;
    public static final int  KEY_9          = 1 << 9;
    public static final int  KEY_STAR       = 1 << 10;
    public static final int  KEY_POUND      = 1 << 11;
    public static final int  KEY_UP         = 1 << 12;
    public static final int  KEY_DOWN       = 1 << 13;
    public static final int  KEY_LEFT       = 1 << 14;
    public static final int  KEY_RIGHT      = 1 << 15;
    public static final int  KEY_FIRE       = 1 << 16;
    public static final int  KEY_SOFT_RIGHT = 1 << 17;
    public static final int  KEY_SOFT_LEFT  = 1 << 18;
    public static final int  KEY_NULL       = 1 << 19;

    /**
     * 当前按键编号
     */
    public static int        curKeyCode     = 0;

    /**
     * keyPressed状态
     */
    public static boolean    keyPressed;

    public static Image      bufScreen;

    /**
     * The scene starts out exactly as large as the screen.
     */
    public BaseGame()
    {
        Global.sceneWidth = Global.scrWidth;
        Global.sceneHeight = Global.scrHeight;
    }

    static Vector            tempKey        = new Vector();
    public static int[]      jianzhiaa      = new int[4];
    public static int        PlayerMove_QingJianZhi = 0;
    public static int        Move_jianzhi = 0;
    // 当前鼠标X坐标
    public static int pointerX = -1;
	// 当前鼠标Y坐标
    public static int pointerY = -1;
    
    /**
     * 将平台相关的按键代码转换为游戏内部使用的按键编号
     * 
     * @param key
     *            平台相关的按键代码
     * @return 游戏内部的按键编号
     */
    protected int convertKey(int key)
    {
        // 数字键、*、#为字符码，方向键、确认键和软键为负值
        switch (key)
        {
            case 42:
                return KEY_STAR;
            case 35:
                return KEY_POUND;
            // For example, 53, the character code of '5', gives KEY_5 = 32.
            case 48:
                return KEY_0;
            case 49:
                return KEY_1;
            case 50:
                return KEY_2;
            case 51:
                return KEY_3;
            case 52:
                return KEY_4;
            case 53:
                return KEY_5;
            case 54:
                return KEY_6;
            case 55:
                return KEY_7;
            case 56:
                return KEY_8;
            case 57:
                return KEY_9;
            case -1:
                return KEY_UP;
            case -2:
                return KEY_DOWN;
            case -3:
                return KEY_LEFT;
            case -4:
                return KEY_RIGHT;
            case -5:
                return KEY_FIRE;                
            case -7:
                return KEY_SOFT_RIGHT;    
            case -6:
                return KEY_SOFT_LEFT;
        }
        // Any unmapped code, such as -8 or a letter, yields KEY_NULL, and keyPressed sets that bit
        // in curKeyCode like any other.
        return KEY_NULL;
    }

    /**
     * 按键按下
     * 
     * @param key
     *            平台相关的按键编号
     */
    @Override
    public void keyPressed(int key)
    {
        int keyCode;
        
        keyCode =  Global.standardKey(key);
        keyPressed = true;
        if (!Global.scaning)
		{
            //多点位移动时
            for (int i = 0; i < AndroidSystem.instance.pointerCount; i++) {
            	if (i == AndroidSystem.instance.pointerId) {
            		jianzhiaa[i] = keyCode;
            	}
            	Global.keyState = jianzhiaa[i];
            }
            
            // When two fingers both hold keys, the first finger's slot is zeroed and the second
            // finger's key wins.
            if ((AndroidSystem.instance.pointerCount > 1) && SimpleGame.jianzhiaa[0]!=0) { //并且第二根手指没有松开
            	if (SimpleGame.jianzhiaa[1]!=0) {
            		SimpleGame.jianzhiaa[0] = 0; //暂停第一根手指
            		Global.keyState = jianzhiaa[1];
            	}
            	
            	 
            } else if ((AndroidSystem.instance.pointerCount > 1) && (SimpleGame.jianzhiaa[1]!=0) && (SimpleGame.jianzhiaa[0]!=0)) { //并且第一根手指没有松开
            	SimpleGame.jianzhiaa[1] = 0; //暂停第二根手指
            	Global.keyState = jianzhiaa[0];
            }
          //多点位移动结束
		}
		else
		{
			// While keys are being scanned, the key is recorded only in scanKey and keyState is
			// left untouched.
			Global.scanKey = keyCode;
		}

        // The bit is set even while scanning, so curKeyCode still reflects the held key.
        int key2 = convertKey(keyCode);
        curKeyCode |= key2;
    }

    /**
     * 放开按键
     * 
     * @param key
     *            平台相关的按键编号
     */
    @Override
    public void keyReleased(int key)
    {
    	int keyCode =  Global.standardKey(key);
        int key2 = convertKey(keyCode);
        // Clearing only this bit leaves the other held keys in the mask intact.
        curKeyCode &= ~key2;
        // Vector.removeElement matches by equals, so only the first entry with this code is
        // dropped.
        tempKey.removeElement(new Integer(keyCode));

        reverseKeyState();
    }

    public abstract void render(Graphics g);

    /**
     * 返回上一次按下的键
     */
    public void reverseKeyState()
    {
        // keyState falls back to the most recently added key still held; when none is left, all
        // key state is reset.
        if (!tempKey.isEmpty())
        {
            Global.keyState = ((Integer) tempKey.lastElement()).intValue();
        }
        else
        {
            Global.resetAllKeyState();
        }
    }

    /**
     * 画图
     */
    @Override
    public void paint(Graphics g)
    {
    	render(g);
    }

    @Override
    public void pointerDragged(int x, int y) {
		Global.dragged = true;
		
	}

	@Override
	public void pointerPressed(int x, int y) {
		// A new touch starts undragged, so dragged becomes true only once pointerDragged follows
		// this press.
		Global.dragged = false;
		Global.pointerPressed = true;
	}

	@Override
	public void pointerReleased(int x, int y) {
		Global.pointerPressed = false;
	}
}
