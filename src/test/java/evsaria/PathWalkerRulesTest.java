/*
 * Runs the enemy decision of PathWalker on a walker of its own, outside any enemy turn, and checks
 * the state number that each case ends in.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class PathWalkerRulesTest {
    private static final PathWalker walker = new PathWalker();

    @BeforeClass
    public static void battle() {
        Phone.firstBattle();
    }

    /** Reloads stage 1, lets the enemy on a tile decide after the change, and returns its choice. */
    private static int decide(int x, int y, Runnable change) {
        Phone.edit(() -> {
            Battlefield.loadStage(1);
            Battlefield.selectUnit(Battlefield.grid[y][x]);
            change.run();
            walker.startThread();
        });
        // The wait runs on the test thread after edit returns, until the walker's thread clears
        // running.
        Phone.waitFor("the decision", () -> !walker.running);
        return walker.state;
    }

    @Test
    public void confusedOrWeakEnemiesDoNothingElse() {
        assertEquals(15, decide(2, 7, () -> Battlefield.selected.action = 1));
        // At 19 troops the enemy at (2, 7) also does nothing else, ending in 6, the same state as
        // a resting enemy.
        assertEquals(6, decide(2, 7, () -> Battlefield.selected.troops = 19));
    }

    @Test
    public void anEnemyAttacksInReachHealsADamagedAllyOrRests() {
        assertEquals(2, decide(2, 7, () -> { }));
        assertSame(Battlefield.playerUnits[0], Battlefield.hovered);
        // The attack decision also moves the enemy from (2, 7) to (2, 10) and hovers the hero.
        assertSame(Battlefield.selected, Battlefield.grid[10][2]);
        assertEquals(23, decide(10, 4, () -> Battlefield.selected.troops = 79));
        // One troop separates healing, at 79, from resting, at 80.
        assertEquals(6, decide(10, 4, () -> Battlefield.selected.troops = 80));
    }

    @Test
    public void anAdvisorOfHighRankUsesItsSkillsOnHeroesInReach() {
        assertEquals(24, decide(10, 4, () -> advisor(6)));
        assertEquals(25, decide(10, 4, () -> advisor(10)));
    }

    private static void advisor(int level) {
        Battlefield.selected.setTypeAndLevel((byte) 3, level);
        // The hero is stood at (10, 7), three tiles below the unit at (10, 4).
        Phone.stand(Battlefield.grid[11][2], 10, 7);
    }
}
