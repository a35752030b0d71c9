/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry here serves: hands the rotated
 * drawing on to MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                // MIDP's rotations turn clockwise, so a counter-clockwise turn is the opposite one.
                int transform = Sprite.TRANS_NONE;
                if (manipulation == 90) {
                    transform = Sprite.TRANS_ROT270;
                } else if (manipulation == 180) {
                    transform = Sprite.TRANS_ROT180;
                } else if (manipulation == 270) {
                    transform = Sprite.TRANS_ROT90;
                }
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
