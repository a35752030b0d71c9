/*
 * Checks the battlefield's rule methods directly on stage 1, each test reloading the stage inside
 * edit so that the frame loop cannot run between steps. Tiles are read as grid[y][x], so
 * grid[7][2] is the enemy at x 2, y 7. Range search, sorting, removal, turn order and end-of-turn
 * bookkeeping are each tried with worked numbers.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattlefieldRulesTest {
    @BeforeClass
    public static void battle() {
        Phone.firstBattle();
    }

    @Test
    public void rangeCountsManhattanDistanceBySideAndLeavesTheExcludedOut() {
        Phone.edit(() -> {
            Battlefield.loadStage(1);
            Battlefield.selectUnit(Battlefield.grid[11][2]);
            // From the hero at (2, 11), the enemy at (2, 7) is 0 + 4 = 4 tiles away, so range 4
            // finds it and range 3 finds no enemy.
            Battlefield.findUnitsInRange((byte) 1, 4, false);
            assertEquals(1, Battlefield.candidateCount);
            assertSame(Battlefield.grid[7][2], Battlefield.candidates[0]);
            Battlefield.findUnitsInRange((byte) 1, 3, false);
            assertEquals(0, Battlefield.candidateCount);
            // Side 0 counts 2 here, and side 2 counts 3 at range 4 by adding the enemy at (2, 7).
            // Within 3 of (2, 11) lie only the hero itself and the ally at (4, 12), which is 2 + 1
            // = 3 away.
            Battlefield.findUnitsInRange((byte) 0, 3, false);
            assertEquals(2, Battlefield.candidateCount);
            Battlefield.findUnitsInRange((byte) 2, 4, false);
            assertEquals(3, Battlefield.candidateCount);
            Battlefield.excluded[0] = Battlefield.grid[7][2];
            Battlefield.excludedCount = 1;
            // With (2, 7) excluded, range 30 still reaches the other three enemies, which are 14,
            // 16 and 15 tiles away.
            Battlefield.findUnitsInRange((byte) 1, 30, true);
            assertEquals(3, Battlefield.candidateCount);
        });
    }

    @Test
    public void candidatesSortByTroopsFewestFirst() {
        Phone.edit(() -> {
            Battlefield.loadStage(1);
            int[] troops = {40, 10, 30, 20};
            for (int i = 0; i < 4; i++) {
                Battlefield.enemyUnits[i].troops = troops[i];
            }
            Battlefield.selectUnit(Battlefield.grid[11][2]);
            Battlefield.findUnitsInRange((byte) 1, 30, false);
            // Range 30 takes in all four enemies, so the sort turns troops 40, 10, 30, 20 into 10,
            // 20, 30, 40.
            Battlefield.sortCandidates();
            for (int i = 0; i < 4; i++) {
                assertEquals((i + 1) * 10, Battlefield.candidates[i].troops);
            }
        });
    }

    @Test
    public void removalClearsTheTileAndClosesTheGapInItsSide() {
        Phone.edit(() -> {
            Battlefield.loadStage(1);
            Soldier[] enemies = Battlefield.enemyUnits.clone();
            // Removing index 1 shifts indexes 2 and 3 down one place, keeps their order and
            // empties the unit's tile.
            Battlefield.removeUnit(enemies[1]);
            assertEquals(3, Battlefield.enemyCount);
            assertSame(enemies[0], Battlefield.enemyUnits[0]);
            assertSame(enemies[2], Battlefield.enemyUnits[1]);
            assertSame(enemies[3], Battlefield.enemyUnits[2]);
            assertNull(Battlefield.grid[enemies[1].tileY][enemies[1].tileX]);
            Soldier other = Battlefield.playerUnits[1];
            Battlefield.removeUnit(Battlefield.playerUnits[0]);
            assertEquals(1, Battlefield.playerCount);
            assertSame(other, Battlefield.playerUnits[0]);
        });
    }

    @Test
    public void nextPlayerSkipsThoseWhoActedAndEndTurnClearsThem() {
        Phone.edit(() -> {
            Battlefield.loadStage(1);
            Battlefield.playerUnits[0].hasActed = true;
            // Unit 0 has acted, so the search passes over it to unit 1. Once both have acted,
            // nothing is selected until endTurn clears the flags.
            Battlefield.selectNextPlayer();
            assertSame(Battlefield.playerUnits[1], Battlefield.selected);
            Battlefield.playerUnits[1].hasActed = true;
            Battlefield.selectNextPlayer();
            assertNull(Battlefield.selected);
            Battlefield.endTurn();
            Battlefield.selectNextPlayer();
            assertSame(Battlefield.playerUnits[0], Battlefield.selected);
        });
    }

    @Test
    public void endTurnCostsAChargedUnitTroopsAndSendsDueEnemiesMarching() {
        Phone.edit(() -> {
            Battlefield.loadStage(1);
            Soldier charged = Battlefield.grid[2][9];
            charged.action = 4;
            charged.stance = 1;
            GameCanvas.turnCount = 1;
            // With turnCount 1, the unit at (9, 2) given action 4 and stance 1 ends the turn with
            // 80 troops and action 0.
            Battlefield.endTurn();
            assertEquals(80, charged.troops);
            assertEquals(0, charged.action);
            // The enemies of stage 1 march from turns 0 to 3.
            assertEquals(26, Battlefield.grid[7][2].chaseRange);
            assertEquals(26, Battlefield.grid[3][8].chaseRange);
            assertEquals(6, Battlefield.grid[4][10].chaseRange);
        });
    }
}
