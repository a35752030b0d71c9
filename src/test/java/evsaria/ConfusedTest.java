/*
 * Marks the general at (4, 12) with action 1 and stance 1, then stops only the hero with menu
 * entry 5. It checks that the round still turns over to turn 2 and that the general's action is
 * reset to 0.
 */
package evsaria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfusedTest {
    @Test
    public void aConfusedGeneralSitsOutAndThePhaseStillEnds() {
        Phone.firstBattle();
        Soldier confused = Battlefield.grid[12][4];
        Phone.edit(() -> {
            confused.action = 1;
            confused.stance = 1;
        });
        Phone.openMenu(2, 11);
        Phone.choose(5);
        Phone.waitFor("the turn banner", () -> GameCanvas.state == 12);
        Phone.waitFor("the next round", () -> GameCanvas.turnCount == 2 && GameCanvas.state == 0);
        assertEquals(0, confused.action);
    }
}
