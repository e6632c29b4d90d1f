package framework.event;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 游戏事件基类。
 *
 * <p>子类通过 {@link #read(DataInputStream)} 从流中读取参数，通过 {@link #execute()} 执行事件效果。
 */
public abstract class Event {
    /** 动作延迟 */
    public int delay;
    /** 事件类型标识 */
    public byte kind;

    /** 执行事件 */
    public abstract void execute();

    /**
     * 从流中读取事件数据。
     */
    public void read(DataInputStream is) throws IOException {
        // Delay is read first as a signed short. Subclasses call this before reading their own
        // fields so the stream order stays delay, then subclass data.
        delay = is.readShort();
    }
}
