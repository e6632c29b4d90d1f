/*
 * Maps elapsed time to one of a SpriteSet's frames, where each frame is shown for a stored
 * duration and playback loops once time passes the total.
 */
package framework.animation;

import framework.Sys;
import framework.util.Log2;

import java.io.DataInputStream;

public final class Animation {

	public int id;
	public Frame[] frames; //记录对应关系
	public short[] durations; //时间

	//获得某个时间点对应的FRAME
	public final Frame getFrame(int time) {
		// Scales time by FRAME_PER_MM, then walks the running sum of durations. With FRAME_PER_MM
		// 100 and durations {200, 300}, time 3 gives 300, which is under 500, so frames[1] is
		// returned. Time 5 gives 500, which wraps to 0 and returns frames[0]. The durations must
		// add up to more than zero.
		int newtime = time * Sys.FRAME_PER_MM;
		int max = 0;
		for (int i = 0; i < frames.length; i++) {
			max += durations[i];
		}
		if (newtime >= max) {
			newtime %= max;
		}
		int sum = 0;
		for (int i = 0; i < frames.length; i++) {
			sum += durations[i];
			if (sum > newtime) {
				return frames[i];
			}
		}
		return null;
	}

	/**
	 * 载入动画数据
	 */
	public final void load(int index, DataInputStream dis, SpriteSet sp) {
		try {
			this.id = index;
			dis.readByte(); // 跳过一个字节
			short count = dis.readShort();
			frames = new Frame[count];
			durations = new short[count];
			for (int i = 0; i < count; i++) { //记录对应关系
				frames[i] = sp.frames[dis.readShort()];
				durations[i] = dis.readShort();
			}
		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}
}
