/*
 * Checks that quitting from the main menu stores the backlight and vibration options and that a
 * restart from the launcher reads them back. The test puts the game into the launcher's list,
 * switches both options off, quits and reads the stored record. It then switches the options on in
 * memory and starts the game again from the launcher. Only the stored values can explain their
 * being off again, and the backlight level shows the setting is applied.
 */
package evsaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.launcher.Launcher;

public class QuitTest {
    @Test
    public void quitSavesTheOptionsAndTheNextStartReadsThemBack() {
        Phone.toMainMenu();
        // The phone's launcher lists the game, as it does when MicroEmulator opens the game's jar.
        Launcher.addMIDletEntry(new MIDletEntry("Evsaria", EvsariaMIDlet.class));
        EvsariaMIDlet first = Context.midlet;
        // Both options go off so that the saved record and the restart can be checked against
        // known values.
        Effects.backlightEnabled = false;
        Effects.vibrateEnabled = false;
        // UP from the first main-menu entry wraps to the last one, the quit entry, which FIRE then
        // chooses.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the launcher's screen", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher
                && MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().getCurrent() != null);
        assertArrayEquals(new byte[] {0, 0, 1}, Phone.record(2));
        // Turning the options back on in memory means the check after the restart passes only if
        // the game read the stored record.
        Effects.backlightEnabled = true;
        Effects.vibrateEnabled = true;
        MIDlet launcher = MIDletBridge.getCurrentMIDlet();
        // The launcher's current screen takes FIRE directly, which starts the game listed on it.
        MIDletBridge.getMIDletAccess(launcher).getDisplayAccess().keyPressed(Phone.FIRE);
        Phone.waitFor("the game to start again", () -> Context.midlet != first && Phone.current() instanceof IntroScreen);
        assertFalse(Effects.backlightEnabled || Effects.vibrateEnabled);
        // The stub keeps the level from the last setLights call, so 0 shows the restarted game
        // applied the backlight option.
        assertEquals(0, DeviceControl.lightLevel);
    }
}
