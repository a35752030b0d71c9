package evsaria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueResumesTheSavedStageWithTheHeroesProgress() {
        Phone.toMainMenu();
        Phone.setRecord(1, (byte) 3, (byte) 1);
        Phone.setRecord(3, (byte) 3, (byte) 40, (byte) 6);
        Phone.setRecord(4, (byte) 1, (byte) 5, (byte) 2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.toBattle(3);
        assertEquals(1, GameCanvas.aiMode);
        assertEquals(10, Soldier.critScale);
        Soldier first = Battlefield.grid[11][2];
        assertEquals(3, first.unitKind);
        assertEquals(40, first.exp);
        assertEquals(6, first.level);
        Soldier second = Battlefield.grid[12][4];
        assertEquals(1, second.unitKind);
        assertEquals(5, second.exp);
        assertEquals(2, second.level);
    }
}
