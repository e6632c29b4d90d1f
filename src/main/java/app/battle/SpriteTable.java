/*
 * Holds three rows of five static ints, with the screen width in the fourth column.
 */
package app.battle;

import framework.Global;

public interface SpriteTable {
	       int[][] spriteTable = {
	        	{  1, 20, 20, Global.scrWidth, 3 },
	        	{  5, 20, 20,  Global.scrWidth , 25  },
	        	{  5, 20, 20,  Global.scrWidth , 25  },
	        };
}
