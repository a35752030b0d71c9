/*
 * Loads one image and treats it as a horizontal strip of equal-width frames. setFrameCount splits
 * the width. drawFrame and drawFrameRotated translate so the chosen frame is centred on the
 * current origin, clip to that frame, draw the whole image and undo the translation. refCount is
 * kept by SpriteCache and starts at 1 for the first holder.
 */
package evsaria;

import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    Image image = null;
    String path = null;
    int imageWidth;
    int imageHeight;
    int halfFrameWidth;
    int halfHeight;
    int frameCount = 1;
    int frameWidth;
    int refCount = 1;

    public Sprite(String filePath)
    {
        path = filePath;
        // If loading fails, image stays null and all sizes stay 0.
        try
        {
            image = Image.createImage(path);
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            frameWidth = imageWidth;
            halfFrameWidth = imageWidth / 2;
            halfHeight = imageHeight / 2;
        }
        catch (IOException ex) { }
    }

    public final void dispose()
    {
        image = null;
        path = null;
    }

    /**
     * Counts below 1 become 1. Integer division drops leftover pixels: a 50 px image in 3 frames
     * gives frameWidth 16 and halfFrameWidth 8.
     */
    final void setFrameCount(int count)
    {
        if (count < 1)
            count = 1;
        frameCount = count;
        frameWidth = imageWidth / frameCount;
        halfFrameWidth = frameWidth / 2;
    }

    final void drawFrame(Graphics graphics, int frame)
    {
        // With imageWidth 64 and 4 frames, frameWidth is 16; frame 2 gives x = -40, so the frame's
        // 16 columns run from -8 to +8 around the origin.
        int x = -frame * frameWidth - halfFrameWidth;
        int y = -halfHeight;
        graphics.translate(x, y);
        // The clip is set in translated coordinates and is left in place after the call.
        graphics.setClip(frame * frameWidth, 0, frameWidth, imageHeight);
        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.translate(-x, -y);
    }

    final void drawFrameRotated(Graphics graphics, int frame, int rotation)
    {
        int x, y;
        // For 180 the strip is reversed, so the frame is counted from the right end; for 90 and
        // 270 the strip runs vertically and the frame is picked along y. Any other rotation draws
        // as drawFrame does.
        switch (rotation)
        {
            case 90:
                y = (frame - frameCount + 1) * frameWidth - halfFrameWidth;
                x = -halfHeight;
                graphics.translate(x, y);
                graphics.setClip(0, (frameCount - frame - 1) * frameWidth, frameWidth, imageHeight);
                break;
            case 180:
                x = (frame - frameCount + 1) * frameWidth - halfFrameWidth;
                y = -halfHeight;
                graphics.translate(x, y);
                graphics.setClip((frameCount - frame - 1) * frameWidth, 0, frameWidth, imageHeight);
                break;
            case 270:
                y = -frame * frameWidth - halfFrameWidth;
                x = -halfHeight;
                graphics.translate(x, y);
                graphics.setClip(0, frame * frameWidth, frameWidth, imageHeight);
                break;
            default:
                x = -frame * frameWidth - halfFrameWidth;
                y = -halfHeight;
                graphics.translate(x, y);
                graphics.setClip(frame * frameWidth, 0, frameWidth, imageHeight);
                break;
        }
        // Nokia DirectGraphics draws the image rotated by the given degrees; anchor 20 is
        // Graphics.TOP | Graphics.LEFT.
        DirectUtils.getDirectGraphics(graphics).drawImage(image, 0, 0, 20, rotation);
        graphics.translate(-x, -y);
    }
}
