// Stand-in for com.duole.sms.QQ.GGameScreen, the screen of an outside SMS payment library,
// which no registry serves; the game only declares a field of this type.
package com.duole.sms.QQ;

/**
 * The SMS payment screen; empty.
 */
public class GGameScreen {
}
