/*
 * Continues at stage 2 with a classless recruit and a veteran. It then walks through both level-up
 * popups, the class popup and the class menu before the player's turn.
 */
package evsaria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BetweenStagesTest {
    @Test
    public void experienceLevelsUpAndAHeroWithNoClassChoosesOne() {
        // Slots give kind, exp and level: the recruit at (2, 11) has kind 4, 30 exp and level 1,
        // and the veteran has kind 0, 50 exp and level 3.
        Phone.continueAt(2, 0, new int[] {4, 30, 1}, new int[] {0, 50, 3});
        Soldier recruit = Battlefield.grid[11][2];
        Soldier veteran = Battlefield.grid[12][4];
        Phone.press(Phone.FIRE);
        Phone.waitFor("the level-up popup", () -> GameCanvas.state == 41 && Battlefield.levelUpUnit == recruit);
        Phone.pressSettled(Phone.FIRE);
        Phone.waitFor("the class popup", () -> GameCanvas.state == 42);
        Phone.pressSettled(Phone.FIRE);
        Phone.waitFor("the class menu", () -> GameCanvas.state == 9);
        assertEquals("步兵 敢死队 弓箭手 参谋", String.join(" ", Phone.battle().currentMenu.items));
        // Index 2, 弓箭手, becomes unitKind 2.
        Phone.choose(2);
        Phone.waitFor("the veteran's level-up popup", () -> GameCanvas.state == 41 && Battlefield.levelUpUnit == veteran);
        assertEquals(2, recruit.unitKind);
        assertEquals(2, recruit.level);
        assertEquals(10, recruit.exp);
        Phone.pressSettled(Phone.FIRE);
        Phone.waitFor("the player's turn", () -> GameCanvas.state == 0 && GameCanvas.playerPhase);
        assertEquals(0, veteran.unitKind);
        assertEquals(4, veteran.level);
        assertEquals(30, veteran.exp);
    }
}
