/*
 * Holds one searched tile: byte coordinates, move budget left on arrival, its predecessor link and
 * a reachability flag.
 */
package evsaria;

public class PathNode {

    byte x = 0;
    byte y = 0;
    byte cost = 0;

    PathNode parent = null;
    boolean reachable = false;

    PathNode(int x, int y, int cost, PathNode parent) {
        this.x = (byte) x;
        this.y = (byte) y;
        this.cost = (byte) cost;
        this.parent = parent;
    }
} // end PathNode
