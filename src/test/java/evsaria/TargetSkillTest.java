/*
 * Checks four targeted skills on stage 7: a charge, a heal, a power attack and a confusion.
 * Enemies are placed on chosen cells, so each skill's target cursor first lands on the intended
 * unit. The test then checks the state, the floating text and the troop changes each skill leaves.
 */
package evsaria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TargetSkillTest {
    @Test
    public void chargeHealPowerAttackAndConfuse() {
        Phone.continueAt(7, 0, new int[] {2, 0, 6}, new int[] {3, 0, 10}, new int[] {3, 0, 10}, new int[] {3, 0, 10});
        Phone.toPlayerTurn();
        Soldier charger = Battlefield.grid[11][2];
        Soldier firer = Battlefield.grid[12][6];
        Soldier charged = Battlefield.enemyUnits[0];
        Soldier fired = Battlefield.enemyUnits[1];
        Soldier confused = Battlefield.enemyUnits[2];
        // Cells are given as column then row, as in openMenu, so each enemy sits where its skill's
        // cursor starts.
        Phone.place(charged, 2, 9);
        Phone.place(fired, 6, 9);
        Phone.place(confused, 8, 10);
        // At 50 troops the heal has room to show its full effect.
        Phone.edit(() -> charger.troops = 50);

        Phone.openSkills(2, 11);
        assertEquals("位置", Phone.battle().currentMenu.items[0]);
        Phone.choose(0);
        // State 31 is charge targeting, and the cursor must rest on the placed enemy before FIRE.
        Phone.waitFor("the charge target", () -> GameCanvas.state == 31 && GameCanvas.cursor.hovered == charged);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the charge", () -> charged.action == 4 && GameCanvas.state == 0);
        assertEquals(3, charged.stance);

        Phone.openSkills(4, 12);
        assertEquals("治疗 开火 混淆", String.join(" ", Phone.battle().currentMenu.items));
        Phone.choose(0);
        Phone.waitFor("the heal target", () -> GameCanvas.state == 20 && GameCanvas.cursor.hovered == charger);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the heal", () -> GameCanvas.state == 19);
        // The heal shows +52 and adds 52 percent of full troops, capped at full; at 100 full
        // troops that means 50 rises to 100.
        assertEquals("+52", Effects.text);
        assertEquals(Math.min(charger.maxTroops, 50 + charger.maxTroops * 52 / 100), charger.troops);

        int troops = fired.troops;
        Phone.openSkills(6, 12);
        Phone.choose(1);
        Phone.waitFor("the power attack target", () -> GameCanvas.state == 21 && GameCanvas.cursor.hovered == fired);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the power attack", () -> GameCanvas.state == 19);
        // Power attack damage is ability times 13 / 10, as in the rules test, and the same value
        // shows in the floating text.
        int damage = firer.ability * 13 / 10;
        assertEquals("-" + damage, Effects.text);
        assertEquals(troops - damage, fired.troops);

        Phone.openSkills(8, 12);
        Phone.choose(2);
        Phone.waitFor("the confuse target", () -> GameCanvas.state == 22 && GameCanvas.cursor.hovered == confused);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the confusion", () -> confused.action == 1);
        // A confused unit has action 1 with stance 2.
        assertEquals(2, confused.stance);
    }
}
