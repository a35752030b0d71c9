/*
 * Writes a save for stage 3 at difficulty 1 with two heroes' kind, exp and level, then continues.
 * It checks that each hero on its tile carries those values and that the difficulty sets critScale
 * to 10.
 */
package evsaria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueResumesTheSavedStageWithTheHeroesProgress() {
        Phone.continueAt(3, 1, new int[] {3, 40, 6}, new int[] {1, 5, 2});
        assertEquals(1, GameCanvas.difficulty);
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
