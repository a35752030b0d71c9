/*
 * Plays one attack through the keypad against an enemy cut to one troop. It then checks that the
 * damage text starts with a minus, that the enemy leaves the grid and its side, and that blink
 * state 19 ends by clearing the defeated unit.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AttackTest {
    @Test
    public void attackShowsTheDamageAndAFallenUnitBlinksAndLeaves() {
        Phone.firstBattle();
        Soldier enemy = Battlefield.grid[7][2];
        Phone.edit(() -> enemy.troops = 1);
        Phone.walkUpAndAttack(Battlefield.grid[11][2], enemy);
        Phone.waitFor("the arrow and the marker", () -> GameCanvas.state == 8);
        Phone.waitFor("the blink", () -> GameCanvas.state == 19 && Battlefield.defeatedUnit == enemy);
        assertEquals('-', Effects.text.charAt(0));
        assertNull(Battlefield.grid[7][2]);
        assertEquals(3, Battlefield.enemyCount);
        Phone.waitFor("the blink to end", () -> GameCanvas.state != 19);
        assertNull(Battlefield.defeatedUnit);
    }
}
