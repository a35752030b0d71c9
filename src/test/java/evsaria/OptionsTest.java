/*
 * Opens the options menu with the star key during the first battle and turns the backlight,
 * vibration and sound off. It checks that quit asks for confirmation, that cancel returns to the
 * options and that confirm leads to the title menu.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void optionsToggleTheirFlagsAndQuitAsksFirst() {
        Phone.firstBattle();
        Phone.press(Canvas.KEY_STAR);
        Phone.waitFor("the options menu", () -> GameCanvas.state == 9);
        Menu options = Phone.battle().currentMenu;
        Phone.choose(0);
        Phone.waitFor("the backlight off", () -> !Effects.backlightEnabled);
        assertEquals(0, DeviceControl.lightLevel);
        Phone.choose(1);
        Phone.waitFor("the vibration off", () -> !Effects.vibrateEnabled);
        Phone.choose(2);
        Phone.waitFor("the sound off", () -> !Effects.soundEnabled);
        // Each choice relabels its own entry in place, in the same menu object.
        assertEquals("背光 :关 振动:关 声音:关 退出", String.join(" ", options.items));
        Phone.choose(3);
        Phone.waitFor("the confirmation", () -> Phone.battle().currentMenu != options);
        assertEquals("确认 取消", String.join(" ", Phone.battle().currentMenu.items));
        // Entry 1, 取消, goes back to the same options menu object.
        Phone.choose(1);
        Phone.waitFor("the options again", () -> Phone.battle().currentMenu == options);
        Phone.choose(0);
        Phone.waitFor("the backlight on", () -> Effects.backlightEnabled);
        assertEquals(100, DeviceControl.lightLevel);
        Phone.choose(3);
        Phone.waitFor("the confirmation", () -> Phone.battle().currentMenu != options);
        Phone.choose(0);
        Phone.waitFor("the title menu", () -> Phone.current() instanceof IntroScreen && Phone.intro().screenId == 21);
        // The vibration flag stays off after quitting, so the options outlive the battle.
        assertFalse(Effects.vibrateEnabled);
    }
}
