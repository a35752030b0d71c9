/*
 * Runs MoveSearch directly on stage 1 inside edit and reads its results from reachCache, where a
 * missing node means the search never reached the tile. It checks terrain costs, blocking by
 * enemies, crossing of allies, the path that moveTo stores and the attack-mode tiles listed for
 * each candidate.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MoveSearchRulesTest {
    @BeforeClass
    public static void battle() {
        Phone.firstBattle();
    }

    /**
     * Nodes are keyed by y * mapWidth + x, one key per tile.
     */
    private static PathNode node(int x, int y) {
        return (PathNode) MoveSearch.reachCache.get(Integer.valueOf(y * Context.map.mapWidth + x));
    }

    /** Reloads stage 1, selects the unit on a tile and searches its reach. */
    private static Soldier reachFrom(int x, int y) {
        Battlefield.loadStage(1);
        Battlefield.selectUnit(Battlefield.grid[y][x]);
        MoveSearch.computeReach(false);
        return Battlefield.selected;
    }

    @Test
    public void tileCostsSpendTheMovementAndRocksStopIt() {
        Phone.edit(() -> {
            Soldier hero = reachFrom(2, 11);
            // cost holds the movement left on arrival: (2, 8) is three steps from (2, 11) with
            // range 3, so it is reached with 0 left.
            assertEquals(3, hero.moveRange);
            assertTrue(node(2, 8).reachable);
            assertEquals(0, node(2, 8).cost);
            assertNull(node(2, 7));
            assertNull(node(3, 10));
            Phone.stand(hero, 5, 11);
            MoveSearch.computeReach(false);
            // One step to (5, 10) leaves 2 of the 3.
            assertEquals(2, node(5, 10).cost);
            // The forest at (5, 9) costs two, so nothing is left after it.
            assertEquals(0, node(5, 9).cost);
            assertNull(node(5, 8));
        });
    }

    @Test
    public void enemiesBlockAndAlliesAreCrossedButNotStoodOn() {
        Phone.edit(() -> {
            Soldier hero = reachFrom(2, 11);
            Phone.stand(Battlefield.grid[7][2], 2, 10);
            MoveSearch.computeReach(false);
            // With the enemy on (2, 10), any other way to (2, 9) takes at least four steps, one
            // more than the range.
            assertNull(node(2, 10));
            assertNull(node(2, 9));
            Phone.stand(Battlefield.grid[10][2], 2, 7);
            Phone.stand(Battlefield.grid[12][4], 2, 10);
            MoveSearch.computeReach(false);
            // The ally's tile can be crossed on the way to (2, 9), but it is not reachable as an
            // end.
            assertFalse(node(2, 10).reachable);
            assertTrue(node(2, 9).reachable);
            assertEquals(hero, Battlefield.selected);
        });
    }

    @Test
    public void moveToKeepsThePathFromTargetBackToStartAndMovesTheGrid() {
        Phone.edit(() -> {
            Soldier hero = reachFrom(2, 11);
            assertFalse(MoveSearch.moveTo(3, 10));
            assertTrue(MoveSearch.moveTo(2, 8));
            // The path holds four tiles from (2, 8) down to (2, 11), target first and start last.
            assertEquals(4, MoveSearch.pathLength);
            assertEquals(8, MoveSearch.pathPool[0].y);
            assertEquals(11, MoveSearch.pathPool[3].y);
            assertEquals(hero, Battlefield.grid[8][2]);
            assertNull(Battlefield.grid[11][2]);
            MoveSearch.owner = null;
        });
    }

    @Test
    public void attackModeListsTheTilesToStrikeEachCandidateFrom() {
        Phone.edit(() -> {
            Soldier enemy = reachFrom(2, 7);
            Battlefield.findUnitsInRange((byte) 0, enemy.moveRange + enemy.tier, false);
            assertEquals(1, Battlefield.candidateCount);
            MoveSearch.resetReachCount();
            MoveSearch.computeReach(true);
            assertTrue(MoveSearch.anyReachable);
            assertEquals(1, MoveSearch.reachCount[0]);
            // The one candidate is the hero at (2, 11), and the one tile listed to strike it from
            // lies on row 10.
            assertEquals(10, MoveSearch.reachable[0][0].y);
        });
    }
}
