/*
 * Ends the player's phase and lets the four enemies of stage 1 act, each on the walker's thread.
 * It then checks where they stand and whose troops changed.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTurnTest {
    @Test
    public void enemiesThinkOnTheirOwnThreadAndAttackHealApproachOrRest() {
        Phone.firstBattle();
        Soldier hero = Battlefield.grid[11][2];
        Soldier attacker = Battlefield.grid[7][2];
        Soldier marcher = Battlefield.grid[3][8];
        Soldier resting = Battlefield.grid[2][9];
        Soldier healer = Battlefield.grid[4][10];
        Phone.edit(() -> {
            healer.troops = 50;
            marcher.chaseRange = 30;
        });
        Phone.openMenu(2, 11);
        // Entry 4, 全部停止, ends the phase for every hero at once.
        Phone.choose(4);
        Phone.waitFor("the enemy's turn", () -> !GameCanvas.playerPhase);
        // The battle waits in state 29 for each enemy's thinking thread; the thinking itself is brief.
        Phone.waitFor("the enemy thinking", () -> Phone.battle().walker.running || GameCanvas.state == 29);
        Phone.waitFor("the player's next turn", () -> GameCanvas.playerPhase && GameCanvas.state == 0);
        // The attacker moves from (2, 7) to (2, 10), next to the hero at (2, 11).
        assertEquals(attacker, Battlefield.grid[10][2]);
        assertTrue(hero.troops < hero.maxTroops);
        assertTrue(healer.troops > 50);
        // The marcher began 6 + 8 = 14 tiles from the hero, so any step toward it brings the sum
        // below 14.
        assertTrue(Math.abs(marcher.tileX - 2) + Math.abs(marcher.tileY - 11) < 14);
        assertEquals(resting, Battlefield.grid[2][9]);
    }
}
