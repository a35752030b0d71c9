/*
 * Moves the hero through the keypad. The move entry shows the reach overlay, fire on a rock only
 * vibrates and the right soft key returns to the menu. Fire on (2, 8) walks the hero there a row
 * at a time and opens the after-move menu.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DeviceControl;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MoveTest {
    @Test
    public void moveShowsTheReachWalksThePathAndOpensTheAfterMoveMenu() {
        Phone.firstBattle();
        Soldier hero = Battlefield.grid[11][2];
        Phone.openMenu(2, 11);
        Phone.choose(0);
        Phone.waitFor("the reach overlay", () -> GameCanvas.state == 1);
        assertTrue(node(2, 8).reachable);
        // The rock at (3, 10) and the enemy at (2, 7) stop the search; the ally at (4, 12) is
        // crossed but not stood on.
        assertEquals(null, node(3, 10));
        assertEquals(null, node(2, 7));
        assertFalse(node(4, 12).reachable);
        Phone.moveCursorTo(3, 10);
        int vibrations = DeviceControl.vibraCount;
        Phone.press(Phone.FIRE);
        Phone.waitFor("a vibration on the rock", () -> DeviceControl.vibraCount == vibrations + 1);
        assertEquals(1, GameCanvas.state);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu again", () -> GameCanvas.state == 9 && GameCanvas.cursor.hovered == hero);
        Phone.choose(0);
        Phone.waitFor("the reach overlay", () -> GameCanvas.state == 1);
        Phone.moveCursorTo(2, 8);
        // Rows are recorded inside the wait's condition, which is polled while the walk runs, so
        // the set shows the hero passing rows 10 and 9 rather than jumping.
        Set<Integer> rows = new HashSet<>();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the walk to end", () -> {
            rows.add(hero.tileY);
            return GameCanvas.state == 9;
        });
        assertTrue(rows.toString(), rows.contains(10) && rows.contains(9));
        assertEquals(hero, Battlefield.grid[8][2]);
        assertEquals(null, Battlefield.grid[11][2]);
        Menu menu = Phone.battle().currentMenu;
        // At (2, 8) the enemy at (2, 7) is adjacent, so attack is enabled, while the classless
        // hero's skill stays disabled.
        assertEquals("攻击 技能 停止", String.join(" ", menu.items));
        assertTrue(menu.enabled[0]);
        assertFalse(menu.enabled[1]);
    }

    /**
     * Reads the node that the last search stored for a tile, keyed by y * mapWidth + x, or null.
     */
    private static PathNode node(int x, int y) {
        return (PathNode) MoveSearch.reachCache.get(Integer.valueOf(y * Context.map.mapWidth + x));
    }
}
