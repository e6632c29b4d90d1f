package javax.microedition.lcdui;

/**
 * MIDP Displayable: what a Display can show.
 */
public abstract class Displayable {
}
