/*
 * Checks a full round of turns: the banner after the player's turn gives way to a key press, the
 * enemy's turn runs, and the round count goes from 1 to 2. A general put into the charged state
 * loses a fifth of its troops when the new round starts, and its stance counts down by one.
 */
package evsaria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundTest {
    @Test
    public void bannerSkipsByKeyRoundsCountAndAChargeCostsTroops() {
        Phone.firstBattle();
        assertEquals(1, GameCanvas.turnCount);
        Soldier charged = Battlefield.grid[2][9];
        // Action 4 with stance 3 is the state a charge leaves its target in.
        Phone.edit(() -> {
            charged.action = 4;
            charged.stance = 3;
        });
        Phone.openMenu(2, 11);
        Phone.choose(4);
        Phone.waitFor("the turn banner", () -> GameCanvas.state == 12 && Phone.battle().bannerX > -999);
        // FIRE skips the banner rather than waiting for it to finish.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the enemy's turn", () -> !GameCanvas.playerPhase);
        Phone.waitFor("the banner after the enemy's turn", () -> GameCanvas.state == 12 && !GameCanvas.playerPhase);
        // Troops are read after the enemy's turn, so only the start of the next round can cause
        // the change checked below.
        int troops = charged.troops;
        Phone.waitFor("the player's next turn", () -> GameCanvas.playerPhase && GameCanvas.state == 0);
        assertEquals(2, GameCanvas.turnCount);
        // For example, 50 troops fall to 50 * 8 / 10 = 40.
        assertEquals(troops * 8 / 10, charged.troops);
        assertEquals(2, charged.stance);
    }
}
