package evsaria;

import java.util.Random;

import javax.microedition.lcdui.Font;

public class Context
{
    static Random random = new Random();
    static EvsariaMIDlet midlet = null;
    static TileMap worldMap = null;
    static MapCamera overlay = null;
    static Font smallFont;
    static Font mediumFont;
    static int lineHeight;
    static int fontHeight;

    static
    {
        // getFont(0, 0, 8) gives the system face, plain style, small size; size 0 is medium.
        smallFont = Font.getFont(0, 0, 8);
        mediumFont = Font.getFont(0, 0, 0);
        // lineHeight is a fixed 12 used for the scroll bound, while row spacing uses the medium
        // font's fontHeight.
        lineHeight = 12;
        fontHeight = mediumFont.getHeight();
    }

    public Context() { }

    static final void setMidlet(EvsariaMIDlet value)
    {
        midlet = value;
    }
}
