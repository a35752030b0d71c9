/*
 * Stores the display size and its integer centre, so 240 by 320 gives 120, 160; reset clears any
 * translation and clips drawing to the whole screen.
 */
package evsaria;

import javax.microedition.lcdui.Graphics;

public class Screen
{
    static int width;
    static int height;
    static int centerX;
    static int centerY;

    static final void setSize(int newWidth, int newHeight)
    {
        width = newWidth;
        height = newHeight;
        centerX = width / 2;
        centerY = height / 2;
    }

    static final void reset(Graphics graphics)
    {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, width, height);
    }
}
