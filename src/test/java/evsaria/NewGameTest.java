/*
 * Starts a new game at difficulty 2 and reads the stage 1 title, subtitle and body while pressing
 * through them. It scrolls the body and checks the units that the first battle places.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void difficultyStageScreenAndFirstBattle() {
        Phone.toMainMenu();
        Phone.newGame(2);
        Phone.waitFor("the title of stage 1", () -> Phone.intro().screenId == 1 && Phone.intro().state == 1);
        assertEquals(2, GameCanvas.difficulty);
        assertEquals("第一章", Phone.intro().currentText);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the subtitle", () -> Phone.intro().state == 4);
        assertEquals("边境告急", Phone.intro().currentText);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the body", () -> Phone.intro().state == 7);
        // The body is joined with its spaces removed, so the check holds however the lines are
        // wrapped.
        assertEquals("叛军突袭边境村庄率领部下击退敌军", String.join("", Phone.intro().lines).replace(" ", ""));
        Phone.press(Phone.DOWN);
        // Down scrolls the body up from its resting textY of 40, and up brings it back.
        Phone.waitFor("the body to scroll up", () -> Phone.intro().textY < 40);
        Phone.press(Phone.UP);
        Phone.waitFor("the body to scroll back", () -> Phone.intro().textY == 40);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the objective popup", () -> Phone.current() instanceof GameCanvas && GameCanvas.state == 40);
        assertEquals(7, Soldier.critScale);
        assertEquals(2, Battlefield.playerCount);
        assertEquals(4, Battlefield.enemyCount);
        Soldier hero = Battlefield.grid[11][2];
        assertEquals("艾文", hero.label);
        assertTrue(hero.isGeneral);
        assertEquals("丽莎", Battlefield.grid[12][4].label);
        // Each row holds the x, y and expected unitKind of an enemy, read as grid[y][x].
        int[][] enemies = {{2, 7, 0}, {8, 3, 1}, {9, 2, 2}, {10, 4, 3}};
        for (int[] enemy : enemies) {
            Soldier soldier = Battlefield.grid[enemy[1]][enemy[0]];
            assertTrue(!soldier.isGeneral && soldier.unitKind == enemy[2]);
        }
    }
}
