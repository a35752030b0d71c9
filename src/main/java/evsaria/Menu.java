/*
 * Lays out and draws a vertical list of text items on a Graphics context, with a selection cursor
 * that skips disabled items. Callers fill items, then call layout, which sizes the box to the
 * widest label and sets every item back to enabled, so items should only be disabled after that.
 * The select methods move selectedIndex with wraparound. paint draws one row per item and fills
 * the selected enabled row with a highlight whose brightness pulses a little on each call.
 */
package evsaria;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu {

    /**
     * One label per row; layout and paint read every entry, so each must be set before either is
     * called.
     */
    public String[] items;
    public int itemCount;
    public int selectedIndex = 0;

    public Font font = Context.smallFont;

    /**
     * Grown by layout to the widest label plus padding on both sides; it never shrinks, so a
     * preset width acts as a minimum.
     */
    public int width = 0;
    public int height = 0;

    /**
     * Row text height, taken in layout from the matching Context font; any other font leaves it
     * unchanged.
     */
    public int textHeight = 0;

    // border of the menu
    public int padding = 2;
    public int borderColor = 0xFF3B98D9;

    public int backColor = 0xFFBAE9F9;

    // selected item
    public int highlightR = 59;
    public int highlightG = 152;
    public int highlightB = 217;

    public int normalColor = 0xFF13364F;
    public int disabledColor = 0xFFDCFAFA;
    public int selectedTextColor = 0xFFE2F3FF;

    // which menu items are enabled
    public boolean enabled[];

    // part of the pulsing menu selections calculations
    int pulseAlpha = 128;
    /**
     * Direction of the pulse: true while pulseAlpha climbs toward 255, false while it falls back
     * to 128.
     */
    boolean pulseUp = true;

    public Menu(int menuItemCount) {
        itemCount = menuItemCount;

        items = new String[itemCount];

        enabled = new boolean[itemCount];
    }

    public final void layout() {

        for (int i = 0; i < itemCount; i++) {
            // Every item is re-enabled here, so disabling must happen after layout.
            enabled[i] = true;

            if (font.stringWidth(items[i]) + 2 * padding > width) {
                width = font.stringWidth(items[i]) + 2 * padding;
            }
        }

        if (font == Context.smallFont) {
            textHeight = Context.smallFontHeight;
        } else if (font == Context.font) {
            textHeight = Context.fontHeight;
        }

        // Each row is text plus padding above and below; textHeight 12 and padding 2 give 16
        // pixels per row, so three items make 48.
        height = (textHeight + 2 * padding) * itemCount;
    }

    public final void selectFirst() {
        selectedIndex = 0;

        // Stops at the last index even if it is disabled, so selectedIndex stays in range when no
        // item is enabled.
        while (enabled[selectedIndex] != true && selectedIndex < itemCount - 1) {
            selectedIndex++;
        }
    }

    public final void selectPrevious() {
        // Steps back and wraps from 0 to the last item until an enabled one is hit; this loop ends
        // only if some item is enabled.
        do {
            selectedIndex--;

            if (selectedIndex < 0) {
                selectedIndex = itemCount - 1;
            }
        } while (enabled[selectedIndex] != true);
    }

    public final void selectNext() {
        do {
            selectedIndex++;

            if (selectedIndex >= itemCount) {
                selectedIndex = 0;
            }
        } while (enabled[selectedIndex] != true);
    }

    public final void paint(Graphics g) {

        // pulseAlpha climbs by 20 per paint up to a cap of 255, then falls by 20 to a floor of
        // 128: 128, 148 … 248, 255, 235 … 135, 128.
        if (pulseUp) {
            pulseAlpha += 20;
            if (pulseAlpha > 255) {
                pulseAlpha = 255;
                pulseUp = false;
            }
        } else {
            pulseAlpha -= 20;
            if (pulseAlpha < 128) {
                pulseAlpha = 128;
                pulseUp = true;
            }
        }

        // we calculate the color to use for the selected item by
        // using the alpha value as a multiplier on highlightR, highlightG and highlightB,
        // which produces a pulsing effect

        int r = (highlightR * pulseAlpha) / 256;
        // With highlightG 152, pulseAlpha 128 gives 76 and 255 gives 151, so each channel swings
        // between about half and nearly all of its base value.
        int green = (highlightG * pulseAlpha) / 256;
        int b = (highlightB * pulseAlpha) / 256;

        // The clip is relative to the caller's current translation and reaches two pixels left of
        // and above the box so the border is included.
        g.setClip(-2, -2, width + 4, height + 2);

        g.setColor(backColor);
        g.fillRect(0, -1, width + 1, height + 1);

        g.setFont(font);
        for (int i = 0; i < itemCount; i++) {

            if (enabled[i]) {
                if (selectedIndex == i) {
                    // Channels are packed as 0xAARRGGBB with a fully opaque alpha byte.
                    g.setColor(0xFF000000 + r * 0x10000 + green * 0x100 + b);
                    g.fillRect(0, -1, width + 1, padding * 2 + textHeight + 1);

                    g.setColor(selectedTextColor);

                } else {
                    g.setColor(normalColor);
                }

            } else {
                g.setColor(disabledColor);
            }

            g.drawString(items[i], width / 2, padding, Graphics.HCENTER | Graphics.TOP);
            g.setColor(borderColor);
            g.setStrokeStyle(Graphics.SOLID);
            g.drawRect(0, -1, width, padding * 2 + textHeight);

            // Shifts the origin down one row, so drawString and drawRect above work in
            // row-relative coordinates; the translation is not undone, leaving g shifted down by
            // height when paint returns.
            g.translate(0, padding * 2 + textHeight);
        }
    }
} // end Menu
