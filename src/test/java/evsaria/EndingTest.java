/*
 * Continues at stage 10 with four heroes and wins it, then follows fire presses through the ending
 * text, the last title and the splash to the main menu. It checks that the save still names stage
 * 10 at difficulty 0.
 */
package evsaria;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EndingTest {
    @Test
    public void winningStageTenLeadsThroughTheEndingToTheMainMenu() {
        // Each of the four slots is kind 0, 0 exp, level 2.
        int[] slot = {0, 0, 2};
        Phone.continueAt(10, 0, slot, slot, slot, slot);
        Phone.toPlayerTurn();
        Phone.winStage();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the ending text", () -> Phone.current() instanceof IntroScreen && Phone.intro().screenId == 11 && Phone.intro().state == 7);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the last title", () -> Phone.intro().screenId == 12 && Phone.intro().state == 1);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the splash", () -> Phone.intro().screenId == -2);
        Phone.waitFor("the main menu", () -> Phone.intro().screenId == 21 && Phone.intro().state == 1);
        assertArrayEquals(new byte[] {10, 0}, Phone.record(1));
    }
}
