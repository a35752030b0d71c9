/*
 * Checks the status display during the first battle. Troop bars follow the unit under the cursor,
 * and the detail panel opens with key 7 or menu item 3. Closing it returns to the map or to the
 * menu it came from.
 */
package evsaria;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StatusTest {
    @Test
    public void barsFollowTheCursorAndTheDetailPanelOpensAndCloses() {
        Phone.firstBattle();
        Soldier hero = Battlefield.grid[11][2];
        Phone.edit(() -> hero.troops = hero.maxTroops / 2);
        // Half troops give a bar 40 wide and a quarter gives 20, which makes the full bar 80 wide.
        Phone.waitFor("the hero's bars", () -> Soldier.troopBarWidth == 40);
        Phone.edit(() -> Battlefield.grid[7][2].troops = Battlefield.grid[7][2].maxTroops / 4);
        Phone.moveCursorTo(2, 7);
        Phone.waitFor("the enemy's bars", () -> Soldier.troopBarWidth == 20);
        // Key 7 opens the detail panel, state 30, straight from the map; DOWN closes it again.
        Phone.press(Canvas.KEY_NUM7);
        Phone.waitFor("the detail panel", () -> GameCanvas.state == 30);
        Phone.press(Phone.DOWN);
        Phone.waitFor("the map again", () -> GameCanvas.state == 0);
        Phone.openMenu(2, 11);
        // Opened from menu item 3, the panel closes to the menu, state 9, with the hero still
        // selected.
        Phone.choose(3);
        Phone.waitFor("the detail panel", () -> GameCanvas.state == 30);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the menu again", () -> GameCanvas.state == 9);
        assertEquals(hero, Battlefield.selected);
    }
}
