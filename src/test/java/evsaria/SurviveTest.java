/*
 * Checks that stage 4 is won by outlasting its rounds: ending round 20 starts round 21 and opens
 * the win popup.
 */
package evsaria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SurviveTest {
    @Test
    public void stageFourIsWonByLastingPastTwentyRounds() {
        int[] slot = {0, 0, 2};
        Phone.continueAt(4, 0, slot, slot, slot);
        assertEquals(4, GameCanvas.stage);
        Phone.toPlayerTurn();
        assertEquals(1, GameCanvas.turnCount);
        // Setting the count to 20 means one end of turn lifts it to 21, which wins the stage.
        Phone.edit(() -> GameCanvas.turnCount = 20);
        Phone.openMenu(2, 11);
        Phone.choose(4);
        Phone.waitFor("the win popup", () -> GameCanvas.state == 14);
        assertEquals(21, GameCanvas.turnCount);
    }
}
