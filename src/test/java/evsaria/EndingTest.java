package evsaria;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EndingTest {
    @Test
    public void winningStageTenLeadsThroughTheEndingToTheMainMenu() {
        Phone.toMainMenu();
        Phone.setRecord(1, (byte) 10, (byte) 0);
        for (int slot = 3; slot < 7; slot++) {
            Phone.setRecord(slot, (byte) 0, (byte) 0, (byte) 2);
        }
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.toBattle(10);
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
