/*
 * Holds shared static state: a random source, the running MIDlet, the map, the camera and two
 * system fonts with their heights. The static initializer fetches the fonts once when the class
 * loads, and startApp calls setMidlet before either canvas is built.
 */
package evsaria;

import java.util.Random;

import javax.microedition.lcdui.Font;

public class Context
{
    static Random random = new Random();
    static EvsariaMIDlet midlet = null;
    static TileMap map = null;
    static MapCamera camera = null;
    static Font smallFont;
    static Font font;
    static int lineHeight;
    static int fontHeight;
    static int smallFontHeight;

    static
    {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Fixed row step of 12 px, set apart from the measured font heights below.
        lineHeight = 12;
        fontHeight = font.getHeight();
        smallFontHeight = smallFont.getHeight();
    }

    public Context() { }

    static final void setMidlet(EvsariaMIDlet value)
    {
        midlet = value;
    }
}
