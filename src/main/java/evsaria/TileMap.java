/*
 * Loads a tile map from a binary resource, draws the visible part through the camera, and answers
 * terrain move costs. A map file holds width and height as single bytes, followed by width *
 * height tile bytes row by row. Each tile byte selects both a frame of the 44-frame tile sheet and
 * an entry in tileCost. A dirty grid lets paint redraw only marked tiles unless the camera is
 * moving or forceRedraw is set. loadTiles and loadMap must run before paint.
 */
package evsaria;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TileMap {

    int mapWidth; // in tiles
    int mapHeight;
    byte tiles[][];

    // holds dirty flags for every tile in the map 
    // (to optimize drawing process)   
    boolean dirty[][];
    boolean forceRedraw = false;

    /**
     * Indexed by tile byte; MoveSearch subtracts the entry from a unit's move budget when it
     * enters that tile.
     */
    byte[] tileCost = {1, 2, 2, 100, 100, 2, 1, 3, 2, 1, 100, 100, 100, 1, 100, 100, 100, 2, 2, 100, 100, 100, 100, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 100, 100, 100, 1, 1, 1, 1, 100, 100, 100, 100};

    int tileSize = 20; // width and height of a tile in pixels
    int margin = 10; // blank pixels around map

    /**
     * Pixel position of the last column and row, used to clamp entity targets.
     */
    int maxX;
    int maxY;

    Sprite tileSheet = null;

    int mapNumber;

    public TileMap() {
    }

    public final void dispose() {
        // Releases the sheet through SpriteCache before dropping the reference.
        SpriteCache.release(tileSheet);
        tileSheet = null;
        tiles = null;
    }

    public final void loadTiles() {
        tileSheet = SpriteCache.acquire("/terrainTile32color.png");
        tileSheet.setFrameCount(44);

    }

    public final void loadMap(int mapNumber) {
        this.mapNumber = mapNumber;

        try {
            final InputStream stream = getClass().getResourceAsStream("/map/map" + this.mapNumber + ".bin");
            final DataInputStream data = new DataInputStream(stream);

            mapWidth = data.readByte();
            mapHeight = data.readByte();

            tiles = new byte[mapHeight][mapWidth];

            for (int y = 0; y < mapHeight; y++) {
                for (int x = 0; x < mapWidth; x++) {
                    tiles[y][x] = data.readByte();
                }
            }

            data.close();
            stream.close();
        } catch (IOException ex) {
        }

        // Sizes are read through Context.map; a 15-wide map with tileSize 20 gives maxX 14 * 20 =
        // 280.
        maxX = (Context.map.mapWidth - 1) * Context.map.tileSize;
        maxY = (Context.map.mapHeight - 1) * Context.map.tileSize;

        dirty = new boolean[mapHeight][mapWidth];

        // Mark entire map dirty
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                dirty[y][x] = true;
            }
        }
    }

    final void empty() {
    }

    final void paint(Graphics g) {
        Context.camera.applyView(g);

        // Moves the origin to the top-left pixel of the first visible tile, margin included.
        g.translate(Context.camera.startCol * tileSize + margin, Context.camera.startRow * tileSize + margin);
        for (int y = Context.camera.startRow; y < Context.camera.endRow; y++) {
            for (int x = Context.camera.startCol; x < Context.camera.endCol; x++) {
                // A moving camera shifts every tile on screen, so all visible tiles are redrawn
                // then.
                if (dirty[y][x] || Context.camera.moving || forceRedraw) {
                    tileSheet.drawFrame(g, tiles[y][x]);
                    dirty[y][x] = false; // mark as drawn
                }
                g.translate(tileSize, 0);
            }
            // Undoes the column steps and moves down one row: with startCol 2 and endCol 8, x
            // shifts back by 6 * 20 = 120 pixels.
            g.translate((Context.camera.startCol - Context.camera.endCol) * tileSize, tileSize);
        }
        // forceRedraw lasts for one paint only.
        forceRedraw = false;
    }

    final void markDirty(int tX, int tY) {
        if (tX < 0 || tX > mapWidth - 1 || tY < 0 || tY > mapHeight - 1) {
            return;
        }
        dirty[tY][tX] = true;
    }

    final void markDirtyRect(int startX, int startY, int endX, int endY) {
        // Bounds are inclusive and clamped to the map; if a clamped start passes its end, nothing
        // is marked.
        int x1 = Math.max(0, startX);
        int y1 = Math.max(0, startY);
        int x2 = Math.min(mapWidth - 1, endX);
        int y2 = Math.min(mapHeight - 1, endY);

        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                dirty[y][x] = true;
            }
        }
    }

    final int getTileCost(int tileX, int tileY) {
        // Two lookups: the tile byte at (tileX, tileY), then that tile's cost.
        return tileCost[tiles[tileY][tileX]];
    }
} // end TileMap
