/*
 * Plays stage 1 from a new game until the last enemy falls. It then checks the closing wipe, the
 * title of stage 2, and the saved records written by the win.
 */
package evsaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinTest {
    @Test
    public void lastEnemyFallingWinsSavesAndLeadsToTheNextStage() {
        Phone.toMainMenu();
        Phone.newGame(1);
        Phone.toBattle(1);
        Phone.toPlayerTurn();
        // Phone.winStage brings the stage to the point where FIRE continues from the win.
        Phone.winStage();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the closing wipe", () -> GameCanvas.state == 18);
        Phone.waitFor("the title of stage 2", () -> Phone.current() instanceof IntroScreen && Phone.intro().screenId == 2);
        // These records hold the values the win saves for stage 2.
        assertArrayEquals(new byte[] {2, 1}, Phone.record(1));
        assertArrayEquals(new byte[] {4, 10, 1}, Phone.record(3));
        assertArrayEquals(new byte[] {4, 0, 1}, Phone.record(4));
        assertArrayEquals(new byte[] {4, 0, -1}, Phone.record(5));
        assertEquals(2, Phone.intro().screenId);
    }
}
