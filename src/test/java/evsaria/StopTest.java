/*
 * Checks that the stop command rests one general and moves selection to the next, and that
 * stop-all ends the player's phase. Each general rests from 50 to 70 troops and is marked as
 * having acted. A rested general vibrates once when chosen again.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DeviceControl;

import org.junit.Test;

public class StopTest {
    @Test
    public void stopRestsOneGeneralAndStopAllEndsThePhase() {
        Phone.firstBattle();
        Soldier first = Battlefield.grid[11][2];
        Soldier second = Battlefield.grid[12][4];
        Phone.edit(() -> {
            first.troops = 50;
            second.troops = 50;
        });
        Phone.openMenu(2, 11);
        // Item 5 rests only this general and adds 20 troops.
        Phone.choose(5);
        Phone.waitFor("the next general", () -> GameCanvas.state == 0 && Battlefield.selected == second);
        assertTrue(first.hasActed);
        assertEquals(70, first.troops);
        // The stub counts startVibra calls, so choosing a general that has acted should add
        // exactly one.
        int vibrations = DeviceControl.vibraCount;
        Phone.moveCursorTo(2, 11);
        Phone.press(Phone.FIRE);
        Phone.waitFor("a vibration on the used general", () -> DeviceControl.vibraCount == vibrations + 1);
        Phone.openMenu(4, 12);
        // Item 4 ends the phase and also rests the general that hasn't acted.
        Phone.choose(4);
        Phone.waitFor("the turn banner", () -> GameCanvas.state == 12);
        assertTrue(second.hasActed);
        assertEquals(70, second.troops);
    }
}
