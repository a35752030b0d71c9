/*
 * Finds the tiles the selected soldier can reach with its move budget and turns a chosen tile into
 * a step-by-step walk. computeReach runs a recursive flood fill from the soldier's tile and stores
 * one PathNode per visited tile in reachCache, keyed by y * mapWidth + x. In each node, cost is
 * the budget left on arrival and parent points back toward the start. In attack mode it also
 * lists, for each candidate target, the free tiles within the soldier's tier distance of that
 * target. moveTo copies the chain from a chosen tile back to the start into pathPool and updates
 * the grid, and stepBack then replays that chain one tile at a time. initPool must run before
 * moveTo, and resetReachCount must run before an attack-mode computeReach.
 */
package evsaria;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class MoveSearch {

    /**
     * Maps a tile key to its PathNode for the current search; cleared at the start of computeReach
     * and again after moveTo.
     */
    static Hashtable reachCache = new Hashtable();

    // holds the path nodes so that a found path can be
    // stored without needing to be re-allocated.
    static PathNode[] pathPool = new PathNode[30];

    // How many steps the unit is going to take
    static int pathLength = 0;
    static PathNode current;

    // key used to look up visited cells in reachCache
    static Integer key = new Integer(0);

    /**
     * Row i lists the tiles from which Battlefield.candidates[i] is within tier distance, with
     * reachCount[i] entries used.
     */
    static PathNode[][] reachable = new PathNode[10][30];
    static int[] reachCount = new int[10];

    private static boolean attackMode;
    static boolean anyReachable;

    static Soldier owner = null;

    public static final void initPool() {
        for (int i = 0; i < 30; i++) {
            pathPool[i] = new PathNode(0, 0, 0, null);
        }
    }

    /**
     * Depth-first expansion: cost is the budget carried in, and each tile other than the start
     * subtracts its own terrain cost.
     */
    private static void expand(int x, int y, int cost, PathNode parent) {
        // Check map bounds
        if (x < 0 || x >= Context.map.mapWidth || y < 0 || y >= Context.map.mapHeight) {
            return;
        }

        PathNode node = null;
        boolean found = false;

        // Check if occupied by enemy
        if (Battlefield.grid[y][x] != null) {
            // Tiles held by the other side block movement entirely; allied tiles can be passed
            // through but are never marked reachable below.
            if (Battlefield.grid[y][x].isGeneral != Battlefield.selected.isGeneral) {
                return;
            }
        }

        // The starting tile has no parent and pays nothing, so the soldier's own tile keeps the
        // full moveRange.
        if (parent != null) {
            cost -= Context.map.getTileCost(x, y);
        }

        if (cost < 0) {
            return;
        }

        // check if already in cache
        key = new Integer(y * Context.map.mapWidth + x);

        // Key example: with mapWidth 20, tile (3, 2) gets key 2 * 20 + 3 = 43.
        if (reachCache.containsKey(key)) {
            node = (PathNode) reachCache.get(key);
            // found a shorter path to location x,y
            if (cost > node.cost) {
                // More budget left means a cheaper route, so the node takes the new parent and is
                // expanded again to pass the saving on to its neighbours.
                node.cost = (byte) cost;
                node.parent = parent;
                found = true; // proceeed to recursive search
            }
        }

        // A known tile reached with no more budget than before adds nothing, which keeps the
        // recursion from bouncing between neighbours.
        if (node != null && !found) {
            return;
        }

        // Add new path to known reachability graph
        if (node == null) {
            node = new PathNode(x, y, cost, parent);

            if (attackMode) {
                // The soldier's own tile counts as a place to attack from even though it is
                // occupied.
                if (Battlefield.grid[y][x] == null || (y == Battlefield.selected.tileY && x == Battlefield.selected.tileX)) {
                    node.reachable = true;

                    for (int i = 0; i < Battlefield.candidateCount; i++) {
                        // Manhattan distance: standing at (4, 5) against a target at (6, 4) gives
                        // 2 + 1 = 3, which qualifies when tier is 3 or more. Tiles are listed only
                        // on their first visit.
                        if ((Math.abs(Battlefield.candidates[i].tileX - x) + Math.abs(Battlefield.candidates[i].tileY - y)) <= Battlefield.selected.tier) {
                            reachable[i][reachCount[i]] = node;
                            reachCount[i]++;
                            anyReachable = true;
                        }
                    }
                }
            } else if (Battlefield.grid[y][x] == null) {
                node.reachable = true;
            }

            // add the new node to the reachable cache
            reachCache.put(key, node);
        }

        // expand cost first search
        if (cost > 0) {
            // Neighbours are tried only while budget remains; a tile reached with exactly 0 left
            // is a dead end.
            expand(x + 1, y, cost, node);
            expand(x - 1, y, cost, node);
            expand(x, y + 1, cost, node);
            expand(x, y - 1, cost, node);
        }
    }

    public static final void resetReachCount() {
        anyReachable = false;

        // resets register of cells units can reach
        for (int i = 0; i < 10; i++) {
            reachCount[i] = 0;
        }
    }

    public static final void computeReach(boolean attackMode) {
        MoveSearch.attackMode = attackMode;

        // Clearing first makes each search start from an empty graph, so tiles from a previous
        // search cannot carry over.
        reachCache.clear();
        expand(Battlefield.selected.tileX, Battlefield.selected.tileY, Battlefield.selected.moveRange, null);
    }

    public static final boolean stepBack() {
        // Waits while the soldier is still sliding to the previous tile, so each call advances at
        // most one step. pathPool holds the route from the destination at index 0 to the start at
        // the last index, so counting down walks forward along it; true means the destination has
        // been placed or the path is used up.
        if (Battlefield.selected.moving == false) {
            pathLength--;

            if (pathLength < 0) {
                return true;
            }

            current = pathPool[pathLength];
            Battlefield.selected.setTile(current.x, current.y);

            if (pathLength == 0) {
                return true;
            }
        }
        return false;
    }

    public static final void drawReach(Graphics g) {
        // Draw the reachable area cells
        byte x;
        byte y;

        final Enumeration enumeration = reachCache.elements();
        while (enumeration.hasMoreElements()) {
            current = (PathNode) enumeration.nextElement();
            if (current.reachable) {
                x = current.x;
                y = current.y;

                // Marking the tile dirty makes the map redraw it on its next paint.
                Context.map.markDirty(x, y);

                // applyView is reapplied for each tile to reset the translation before moving to
                // that tile's pixel position, margin included.
                Context.camera.applyView(g);
                g.translate(x * Context.map.tileSize + Context.map.margin, y * Context.map.tileSize + Context.map.margin);

                Effects.overlaySheet.drawFrame(g, Effects.attackOverlay.currentFrame);
            }
        }
        Effects.attackOverlay.build();

    }

    public static final boolean moveTo(int x, int y) {
        boolean canReach = false;

        key = new Integer(y * Context.map.mapWidth + x);

        if (reachCache.containsKey(key)) {
            current = (PathNode) reachCache.get(key);

            // verify that path is reachable
            if (current.x == x && current.y == y) {
                if (current.reachable) {
                    canReach = true;
                }
            }
        }

        if (!canReach) {
            return false;
        }

        owner = Battlefield.selected;
        pathLength = 0;

        // Follows parent links from the chosen tile back to the start; a chain of n tiles fills
        // pathPool[0] to pathPool[n - 1], destination first.
        while (current != null) {
            pathPool[pathLength].x = current.x;
            pathPool[pathLength].y = current.y;
            pathPool[pathLength].cost = current.cost;
            pathPool[pathLength].parent = current.parent;

            pathLength++;

            current = current.parent;
        }

        // The grid changes at once, before the soldier visibly walks, so later searches already
        // see it on the destination tile.
        Battlefield.grid[Battlefield.selected.tileY][Battlefield.selected.tileX] = null;
        Battlefield.grid[y][x] = Battlefield.selected;

        // The route has been copied into pathPool, so the cache can be emptied before gc runs.
        reachCache.clear();
        System.gc();
        return true;
    }
} // end MoveSearch
