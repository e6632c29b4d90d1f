/*
 * Holds one screen-effect record read from a stream and, on execute, copies its tint and shake
 * settings into static fields of SimpleGame. read must run first: a fresh instance has both flags
 * false, so execute would change nothing.
 */
package framework.event;

import framework.SimpleGame;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 屏幕特效事件。
 *
 * <p>包含两种效果：
 * <ul>
 *   <li><b>染色</b>：设置全屏染色颜色与持续时间</li>
 *   <li><b>震动</b>：屏幕抖动效果</li>
 * </ul>
 *
 * <p>每种效果独立标记，可同时启用。
 */
public final class ScreenEffectEvent extends Event {
    /** 染色叠加颜色 */
    public int splashColor;
    /** 第二染色颜色 */
    public int splashColor2;
    /** 是否启用染色效果 */
    public boolean hasSplash;
    /** 是否启用震动效果 */
    public boolean hasShock;
    /** 染色效果持续时间 */
    public int splashRemain;
    /** 震动效果持续时间 */
    public int shockRemain;

    public ScreenEffectEvent() {
        kind = 1;
    }

    /**
     * 执行屏幕特效：如启用染色则设置染色颜色和持续时间，如启用震动则设置震动持续时间并将震动类型设为 1。
     */
    @Override
    public final void execute() {
        // Each effect has its own flag, so one record can set the tint, the shake, both or
        // neither; a disabled effect leaves the current SimpleGame values as they were.
        if (hasSplash) {
            SimpleGame.splashRemain = splashRemain;
            SimpleGame.splashColor = splashColor;
            SimpleGame.splashColor2 = splashColor2;
        }
        if (hasShock) {
            SimpleGame.shockRemain = shockRemain;
            SimpleGame.shockType = SimpleGame.shockType_V;
        }
    }

    @Override
    public final void read(DataInputStream is) throws IOException {
        super.read(is);
        // Read order must match the stream: after the base delay short come two color ints, the
        // tint duration int, both flags, then the shake duration int.
        splashColor = is.readInt();
        splashColor2 = is.readInt();
        splashRemain = is.readInt();
        hasSplash = is.readBoolean();
        hasShock = is.readBoolean();
        shockRemain = is.readInt();
    }
}
