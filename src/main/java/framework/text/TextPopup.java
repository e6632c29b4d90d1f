package framework.text;

import framework.Global;

/**
 * Text box that will be displayed in the middle of the screen.
 */
public final class TextPopup extends TextPanel {


    public TextPopup(String msg) {
        // compact is static, so this changes the box style for every panel.
        compact = true;
        // parse the string into the appropriately coloured text
        layoutText(msg, (Global.scrWidth >> 2) * 3);
    }

    public TextPopup(String msg, boolean waitForConfirm) {
        compact = waitForConfirm;

        // Only compact popups are held. The others keep the 1000 ms timeout.
        if (compact) {
            holdForever();
        }

        // parse the string into the appropriately coloured text
        layoutText(msg, (Global.scrWidth >> 2) * 3);
    }
}
