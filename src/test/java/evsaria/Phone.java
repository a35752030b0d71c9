package evsaria;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone the tests hold: starts the game in MicroEmulator's headless device and presses its
 * keys, as a player would.
 */
final class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int RIGHT_SOFT = -7;

    interface Condition {
        boolean holds();
    }

    static void start() {
        Headless.main(new String[] {"--usesystemclassloader", "evsaria.EvsariaMIDlet"});
        waitFor("the game to start", () -> Context.midlet != null && current() instanceof IntroScreen);
    }

    /** Reads a field the game keeps private, such as the menu a screen shows. */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Displayable current() {
        return Display.getDisplay(Context.midlet).getCurrent();
    }

    static IntroScreen intro() {
        return (IntroScreen) current();
    }

    /** Waits until the screen shown takes keys, then presses the key. */
    static void press(int keyCode) {
        waitFor("a screen that takes keys", () -> GameCanvas2.frameReady);
        MIDletBridge.getMIDletAccess(Context.midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(Context.midlet).getDisplayAccess().keyReleased(keyCode);
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
