/*
 * Reads a speaker id, a style byte and UTF text from a stream, and on execute shows that text in a
 * text box for the speaker.
 */
package framework.event;

import framework.script.ScriptCommands;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 对话事件。
 *
 * <p>显示角色对话文本。
 */
public final class SpeechEvent extends Event {
    /** 说话者标识 */
    public int speakerId;
    /** 说话样式 */
    public int style;
    /** 对话文本内容 */
    public String text;

    public SpeechEvent() {
        kind = 0;
    }

    /**
     * 执行对话：显示文本框。
     */
    @Override
    public final void execute() {
        ScriptCommands.showTextBox(null, speakerId, "D" + text);
    }

    @Override
    public final void read(DataInputStream is) throws IOException {
        super.read(is);
        // readByte is signed, so a stored id above 127 comes back negative.
        speakerId = is.readByte();
        style = is.readByte();
        text = is.readUTF();
    }
}
