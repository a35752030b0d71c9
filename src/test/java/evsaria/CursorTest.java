/*
 * Checks the battle cursor on the map. Fire on the hero opens its menu with only the allowed
 * entries enabled, and the right soft key closes it; fire on an enemy only vibrates; fire on an
 * empty tile sends the cursor back to the hero.
 */
package evsaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nokia.mid.ui.DeviceControl;

import org.junit.Test;

public class CursorTest {
    @Test
    public void cursorSelectionMenuAndRefusals() {
        Phone.firstBattle();
        Soldier hero = Battlefield.grid[11][2];
        Phone.moveCursorTo(3, 11);
        Phone.moveCursorTo(2, 11);
        Phone.waitFor("the cursor on the hero", () -> GameCanvas.cursor.hovered == hero);
        Phone.pressSettled(Phone.FIRE);
        Phone.waitFor("the general's menu", () -> GameCanvas.state == 9);
        Menu menu = Phone.battle().currentMenu;
        assertEquals("移动 攻击 技能 状态 全部停止 停止", String.join(" ", menu.items));
        // No enemy stands next to the hero, and a general with no class has no skill.
        assertArrayEquals(new boolean[] {true, false, false, true, true, true}, menu.enabled);
        Phone.pressSettled(Phone.RIGHT_SOFT);
        Phone.waitFor("the map", () -> GameCanvas.state == 0);

        // The vibration counter is read before the press, so the wait can tell a new vibration
        // from earlier ones.
        int vibrations = DeviceControl.vibraCount;
        Phone.moveCursorTo(2, 7);
        Phone.press(Phone.FIRE);
        Phone.waitFor("a vibration on the enemy", () -> DeviceControl.vibraCount == vibrations + 1);
        Phone.moveCursorTo(2, 8);
        Phone.press(Phone.FIRE);
        // Fire on the empty tile (2, 8) opens nothing: the cursor returns to the hero at (2, 11)
        // and the state stays 0.
        Phone.waitFor("the cursor back on the hero", () -> GameCanvas.cursor.tileY == 11 && GameCanvas.cursor.hovered == hero);
        assertEquals(0, GameCanvas.state);
    }
}
