/*
 * The camera is a MovingEntity whose goal position trails a followed entity and is clamped so the
 * view never scrolls past the map edges. initBounds needs Context.map and Screen sizes set; it
 * derives the scroll limits and snaps the camera to the origin. follow runs each frame: it
 * recomputes the goal, the padded visible tile window and the speed, then steps with update.
 * applyView shifts drawing by the current position so world pixels land on screen.
 */
package evsaria;

import javax.microedition.lcdui.Graphics;

public class MapCamera
extends MovingEntity {
    MovingEntity target = null;
    int startCol = 0;
    int startRow = 0;
    int endCol = 0;
    int endRow = 0;
    int maxScrollX = 0;
    int maxScrollY = 0;

    public MapCamera() {
        this.speed = 16;
    }

    public final void initBounds() {
        this.maxScrollX = Context.map.mapWidth * Context.map.tileSize - Screen.width;
        this.maxScrollY = Context.map.mapHeight * Context.map.tileSize - Screen.height;
        this.warpTo(0, 0);
    }

    public final void follow() {
        this.targetX = this.target.targetX - Screen.centerX;
        this.targetY = this.target.targetY - Screen.centerY;
        this.targetX = Math.max(0, Math.min(this.targetX, this.maxScrollX));
        this.targetY = Math.max(0, Math.min(this.targetY, this.maxScrollY));
        this.moving = true;
        // Visible tile range, padded by one tile before and a few after
        this.startCol = Math.max(0, this.currentX / Context.map.tileSize - 1);
        this.startRow = Math.max(0, this.currentY / Context.map.tileSize - 1);
        this.endCol = Math.min(Context.map.mapWidth, this.startCol + Screen.width / Context.map.tileSize + 3);
        this.endRow = Math.min(Context.map.mapHeight, this.startRow + Screen.height / Context.map.tileSize + 3);
        // Speed is a quarter of the Manhattan distance to the followed entity, clamped to 10..18:
        // a distance of 100 gives 25, so 18; a distance of 20 gives 5, so 10.
        this.speed = Math.min(18, Math.max(10, (Math.abs(this.target.targetX - this.currentX) + Math.abs(this.target.targetY - this.currentY)) / 4));
        this.update();
    }

    public final void applyView(Graphics graphics) {
        Screen.reset(graphics);
        graphics.translate(-this.currentX, -this.currentY);
    }
}
