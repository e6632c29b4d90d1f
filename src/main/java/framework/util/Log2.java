/*
 * Keeps a scrolling on-screen log in Sys.logString and echoes to the console. logIndex names the
 * next slot to write; after each wrapped line shiftLogIfFull either advances it or scrolls the
 * array. Screen lines are written only in ALPHA mode, while logException prints the stack trace in
 * every mode.
 */
package framework.util;

import framework.Global;
import framework.Sys;

/**
 * 日志工具。提供调试日志和异常堆栈输出；写入屏幕日志缓冲区仅在 Sys.ALPHA 模式下进行。
 */
public final class Log2 {

    /** 当前日志写入索引 */
    public static int logIndex = 0;

    /** 推进写入索引；缓冲区已满时整体上移一行。 */
    private static void shiftLogIfFull() {
        // At the last slot the index stays put and a new array holds every line moved up one,
        // leaving the last slot null for the next write; with length 5 and logIndex 4, old slots 1
        // to 4 become 0 to 3.
        if (logIndex >= Sys.logString.length - 1) {
            String[] newLog = new String[Sys.logString.length];
            for (int i = 0; i < newLog.length - 1; i++) {
                newLog[i] = Sys.logString[i + 1];
            }
            Sys.logString = newLog;
        } else {
            logIndex++;
        }
    }

    /**
     * 记录异常堆栈信息。
     */
    public static final void logException(Exception ex) {
        if (Sys.ALPHA) {
            if (ex.getMessage() != null) {
                // A null message adds no screen lines; otherwise each line wrapped to screen width
                // with Sys.font takes its own slot.
                String[] lines = Utils.wrapTextByFont(Sys.font, ex.getMessage(), Global.scrWidth);
                for (int i = 0; i < lines.length; i++) {
                    Sys.logString[logIndex] = lines[i];
                    shiftLogIfFull();
                }
            }
            ex.printStackTrace();
        }
        ex.printStackTrace();
    }

    /**
     * 记录调试消息。
     */
    public static final void logMessage(String message) {
        if (Sys.ALPHA) {
            String[] lines = Utils.wrapTextByFont(Sys.font, message, Global.scrWidth);
            for (int i = 0; i < lines.length; i++) {
                Sys.logString[logIndex] = lines[i];
                shiftLogIfFull();
            }
            System.out.println(message);
        }
    }
}
