/*
 * Checks the defensive and aggressive stances from the skill menu. Defense grows by 13 / 10, and
 * attack grows by 12 / 10 with one extra square of movement. The stance counts down each round by
 * ending the turn through the menu, and when the stances end the test checks that the changes are
 * divided back out.
 */
package evsaria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StanceTest {
    @Test
    public void defendAndAttackStancesCountDownAndUndoTheirChanges() {
        Phone.continueAt(2, 0, new int[] {0, 0, 6}, new int[] {1, 0, 6});
        Phone.toPlayerTurn();
        Soldier defender = Battlefield.grid[11][2];
        Soldier attacker = Battlefield.grid[12][4];
        // Values are saved before the stances so the rises and the undo can be checked against
        // them.
        byte defense = defender.defense;
        byte attack = attacker.attack;
        byte speed = attacker.moveRange;
        Phone.openSkills(2, 11);
        assertEquals("防卫", Phone.battle().currentMenu.items[0]);
        Phone.choose(0);
        Phone.waitFor("the defensive stance", () -> defender.action == 3 && GameCanvas.state == 0);
        assertEquals((byte) (defense * 13 / 10), defender.defense);
        Phone.openSkills(4, 12);
        assertEquals("进攻", Phone.battle().currentMenu.items[0]);
        Phone.choose(0);
        Phone.waitFor("the aggressive stance", () -> attacker.action == 2);
        assertEquals((byte) (attack * 12 / 10), attacker.attack);
        assertEquals(speed + 1, attacker.moveRange);
        // Ending the turn through menu item 4 in rounds 2 and 3 lets the defender's stance count
        // from 2 down to 1.
        for (int round = 2; round <= 3; round++) {
            // The lambda needs an effectively final copy of the loop counter.
            int turn = round;
            Phone.waitFor("round " + round, () -> GameCanvas.turnCount == turn && GameCanvas.state == 0);
            assertEquals(4 - round, defender.stance);
            Phone.openMenu(2, 11);
            Phone.choose(4);
        }
        Phone.waitFor("round 4", () -> GameCanvas.turnCount == 4 && GameCanvas.state == 0);
        assertEquals(0, defender.action);
        assertEquals(0, attacker.action);
        // The undo divides the raised byte, so truncation can lose a point: defense 21 rises to 27
        // and falls back to 20.
        assertEquals((byte) ((byte) (defense * 13 / 10) * 10 / 13), defender.defense);
        assertEquals((byte) ((byte) (attack * 12 / 10) * 10 / 12), attacker.attack);
        assertEquals(speed, attacker.moveRange);
    }
}
