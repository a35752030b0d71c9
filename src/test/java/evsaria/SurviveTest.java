package evsaria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SurviveTest {
    @Test
    public void stageFourIsWonByLastingPastTwentyRounds() {
        Phone.toMainMenu();
        Phone.setRecord(1, (byte) 4, (byte) 0);
        for (int slot = 3; slot < 6; slot++) {
            Phone.setRecord(slot, (byte) 0, (byte) 0, (byte) 2);
        }
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.toBattle(4);
        assertEquals(4, GameCanvas.stage);
        Phone.toPlayerTurn();
        assertEquals(1, GameCanvas.turnCount);
        Phone.edit(() -> GameCanvas.turnCount = 20);
        Phone.pressSettled(Phone.FIRE);
        Phone.waitFor("the general's menu", () -> GameCanvas.state == 9);
        Phone.pressSettled(Phone.UP);
        Phone.pressSettled(Phone.UP);
        Phone.pressSettled(Phone.FIRE);
        Phone.waitFor("the win popup", () -> GameCanvas.state == 14);
        assertEquals(21, GameCanvas.turnCount);
    }
}
