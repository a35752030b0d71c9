package evsaria;

import javax.microedition.lcdui.Graphics;

public class Cursor extends MovingEntity
{
    Soldier hovered = null;

    public Cursor()
    {
        speed = 10;
    }

    /**
     * Does nothing unless moving. Afterwards, hovered holds the soldier on the cursor's cell, or null
     * with a full map redraw requested. The grid is indexed [row][column].
     */
    public final void advance()
    {
        if (!moving) return;
        update();
        if (Battlefield.grid[tileY][tileX] != null)
        {
            hovered = Battlefield.grid[tileY][tileX];
            return;
        }
        Context.map.forceRedraw = true;
        hovered = null;
    }

    public final void drawCursor(Graphics graphics)
    {
        Context.map.markDirty(tileX, tileY);
        Context.camera.applyView(graphics);
        graphics.translate(currentX + Context.map.margin, currentY + Context.map.margin);
        Effects.effectSheet.drawFrame(graphics, Effects.moveOverlay.nextFrame());
    }
}
