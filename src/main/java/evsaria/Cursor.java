package evsaria;

import javax.microedition.lcdui.Graphics;

public class Cursor extends MovingEntity
{
    Soldier tile = null;

    public Cursor()
    {
        speed = 10;
    }

    /**
     * Does nothing unless moving. Afterwards, tile holds the soldier on the cursor's cell, or null
     * with a full map redraw requested. The grid is indexed [row][column].
     */
    public final void loadTile()
    {
        if (!moving) return;
        update();
        if (Battlefield.grid[tileY][tileX] != null)
        {
            tile = Battlefield.grid[tileY][tileX];
            return;
        }
        Context.worldMap.forceRedraw = true;
        tile = null;
    }

    public final void draw(Graphics graphics)
    {
        Context.worldMap.markDirty(tileX, tileY);
        Context.overlay.applyView(graphics);
        graphics.translate(currentX + Context.worldMap.margin, currentY + Context.worldMap.margin);
        Effects.effectSheet.drawFrame(graphics, Effects.moveOverlay.nextFrame());
    }
}
