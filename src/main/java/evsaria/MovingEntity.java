/*
 * Moves an entity smoothly between map tiles in pixel steps. setTile or warpTo choose a target
 * tile and pixel position. update, called repeatedly, slides currentX and currentY toward that
 * target by speed pixels per axis and marks the nearby tiles dirty for redraw.
 */
package evsaria;

abstract class MovingEntity {

    int speed = 5;

    int currentX = 0;
    int currentY = 0;

    int tileX = 0;
    int tileY = 0;

    int targetX = 0;
    int targetY = 0;
    boolean moving = false;

    public MovingEntity() {
    }

    public final void setTile(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;

        // Out-of-map tiles are pulled to the nearest edge, so tileX 25 on a 20-wide map becomes
        // 19.
        this.tileX = Math.max(0, Math.min(this.tileX, Context.map.mapWidth - 1));
        this.tileY = Math.max(0, Math.min(this.tileY, Context.map.mapHeight - 1));

        targetX = this.tileX * Context.map.tileSize;
        targetY = this.tileY * Context.map.tileSize;

        // Pixel targets are also held within the map's maxX and maxY.
        targetX = Math.max(0, Math.min(targetX, Context.map.maxX));
        targetY = Math.max(0, Math.min(targetY, Context.map.maxY));

        moving = true;
    }

    public final void warpTo(int tileX, int tileY) {
        setTile(tileX, tileY);
        // Copying the target means the next update sees current equal to target and simply stops
        // moving.
        currentX = targetX;
        currentY = targetY;
    }

    protected final void update() {
        if (!moving) {
            return;
        }

        // mark entity's last position so map can be redrawn later
        int tileX = currentX / Context.map.tileSize;
        int tileY = currentY / Context.map.tileSize;
        // Marks the 3x3 tile block around the old position; markDirtyRect clamps it at the map
        // edges.
        Context.map.markDirtyRect(tileX - 1, tileY - 1, tileX + 1, tileY + 1);

        // moving turns false only on the call after arrival, so the final position also gets its
        // dirty marking.
        if (currentX == targetX && currentY == targetY) {
            moving = false;
            return;
        }

        if (currentX != targetX) {
            if (currentX < targetX) {
                // With speed 5 and tileSize 20, one tile takes 4 updates; any overshoot is clamped
                // to the target.
                currentX += speed;
                if (currentX > targetX) {
                    currentX = targetX;
                }
            } else {
                currentX -= speed;
                if (currentX < targetX) {
                    currentX = targetX;
                }
            }
        }

        if (currentY != targetY) {
            if (currentY < targetY) {
                currentY += speed;
                if (currentY > targetY) {
                    currentY = targetY;
                }
            } else {
                currentY -= speed;
                if (currentY < targetY) {
                    currentY = targetY;
                }
            }
        }
    }
} // end MovingEntity
