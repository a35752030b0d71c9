package evsaria;

import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone the tests hold: starts the game in MicroEmulator's headless device and presses its
 * keys, as a player would.
 */
final class Phone {
    /**
     * Negative codes for the arrow, fire and right soft keys, as the game's canvas receives them.
     */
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
        // The system class loader makes the test and the game share one copy of each class, so the
        // static fields the tests read are the game's own.
        Headless.main(new String[] {"--usesystemclassloader", "evsaria.EvsariaMIDlet"});
        // Context.midlet must be set before any Display lookup.
        waitFor("the game to start", () -> Context.midlet != null && current() instanceof IntroScreen);
    }

    /** Reads a field the game keeps private, such as the menu a screen shows. */
    static Object field(Object owner, String name) {
        // A missing field fails the test with an AssertionError.
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** From the start of the game to its main menu, skipping the title and the story. */
    static void toMainMenu() {
        start();
        waitFor("screen 21", () -> current() instanceof IntroScreen && intro().screenId == 21);
        skipTexts(() -> intro().state == 10);
    }

    /**
     * Presses a key on each title (state 1), subtitle (4) and body (7) of the screens shown, until
     * the condition holds. Titles also end by themselves, so a key may land on the next part.
     */
    static void skipTexts(Condition until) {
        while (!until.holds()) {
            // The condition is checked again inside the wait, as it may come true while a text is
            // shown.
            waitFor("a text to skip", () -> until.holds() || current() instanceof IntroScreen && (intro().state == 1 || intro().state == 4 || intro().state == 7));
            if (!until.holds()) {
                int state = intro().state;
                press(FIRE);
                waitFor("the text to end", () -> until.holds() || !(current() instanceof IntroScreen) || intro().state != state);
            }
        }
    }

    /** On the main menu: 新游戏, then the difficulty. */
    static void newGame(int difficulty) {
        press(FIRE);
        // The difficulty is the number of DOWN presses from the first entry.
        for (int i = 0; i < difficulty; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Skips a stage's title, subtitle and body, and waits for its battle's objective popup. */
    static void toBattle(int stage) {
        waitFor("the screen of stage " + stage, () -> current() instanceof IntroScreen && intro().screenId == stage);
        skipTexts(() -> current() instanceof GameCanvas);
        waitFor("the objective popup", () -> GameCanvas.state == 40);
    }

    /**
     * From the start to a saved stage's battle: writes record 1 and the heroes' slots (kind, exp,
     * level each), then 继续游戏.
     */
    static void continueAt(int stage, int difficulty, int[]... slots) {
        toMainMenu();
        // Record 1 holds stage and difficulty; records 3 onward hold one hero each: continueAt(3,
        // 1, {3, 40, 6}) writes {3, 1} and record 3 as {3, 40, 6}.
        setRecord(1, (byte) stage, (byte) difficulty);
        for (int i = 0; i < slots.length; i++) {
            setRecord(3 + i, (byte) slots[i][0], (byte) slots[i][1], (byte) slots[i][2]);
        }
        // DOWN moves to the second entry, 继续游戏.
        press(DOWN);
        press(FIRE);
        toBattle(stage);
    }

    static GameCanvas battle() {
        return (GameCanvas) current();
    }

    /** Moves the battle cursor to a tile with the arrow keys. */
    static void moveCursorTo(int x, int y) {
        while (GameCanvas.cursor.tileX != x || GameCanvas.cursor.tileY != y) {
            int fromX = GameCanvas.cursor.tileX;
            int fromY = GameCanvas.cursor.tileY;
            // One axis at a time, x before y; each press waits for the cursor to move, so no press
            // is lost while it glides.
            press(x < fromX ? LEFT : x > fromX ? RIGHT : y < fromY ? UP : DOWN);
            waitFor("the cursor to move", () -> GameCanvas.cursor.tileX != fromX || GameCanvas.cursor.tileY != fromY);
        }
        // Even on the target tile the cursor may still glide, and hovered is only checked once it
        // stops.
        waitFor("the cursor to settle", () -> !GameCanvas.cursor.moving && GameCanvas.cursor.hovered == Battlefield.grid[y][x]);
    }

    /** Opens the menu of the general on a tile, from the player's turn. */
    static void openMenu(int x, int y) {
        waitFor("the player's turn", () -> GameCanvas.state == 0);
        moveCursorTo(x, y);
        pressSettled(FIRE);
        waitFor("the general's menu", () -> GameCanvas.state == 9);
    }

    /** Stands a unit on another tile, as test setup. */
    static void place(Soldier unit, int x, int y) {
        edit(() -> stand(unit, x, y));
    }

    /** The same, for a change already made between two frames. */
    static void stand(Soldier unit, int x, int y) {
        // The old tile is cleared first, so the grid never holds the unit twice; standing on its
        // own tile leaves it in place.
        Battlefield.grid[unit.tileY][unit.tileX] = null;
        unit.warpTo(x, y);
        Battlefield.grid[y][x] = unit;
    }

    /** Opens the skill menu of the general on a tile. */
    static void openSkills(int x, int y) {
        openMenu(x, y);
        choose(2);
        waitFor("the skill menu", () -> battle().currentMenu != battle().mainMenu);
    }

    /** Moves the selection of the menu shown down to an entry, and chooses it. */
    static void choose(int index) {
        Menu menu = battle().currentMenu;
        // Only DOWN is pressed, and each press waits for the selection to change before the next.
        while (menu.selectedIndex != index) {
            int from = menu.selectedIndex;
            pressSettled(DOWN);
            waitFor("the selection to move", () -> menu.selectedIndex != from);
        }
        pressSettled(FIRE);
    }

    /** Closes the objective popup and waits for the player's first move. */
    static void toPlayerTurn() {
        // FIRE closes the objective popup.
        press(FIRE);
        waitFor("the player's turn", () -> GameCanvas.state == 0 && GameCanvas.playerPhase);
    }

    /** Waits for the camera to settle, as menus take no keys while it pans, then presses. */
    static void pressSettled(int keyCode) {
        waitFor("the camera to settle", () -> !Context.camera.moving);
        press(keyCode);
    }

    /**
     * From the player's turn: leaves the enemy at (2, 7) alone with one troop, walks the hero at
     * (2, 11) up to it and attacks, which wins the stage.
     */
    static void winStage() {
        Soldier last = Battlefield.grid[7][2];
        edit(() -> {
            // Going backwards, since removeUnit shifts later units down a slot and a forward loop
            // would skip one.
            for (int i = Battlefield.enemyCount - 1; i >= 0; i--) {
                if (Battlefield.enemyUnits[i] != last) {
                    Battlefield.removeUnit(Battlefield.enemyUnits[i]);
                }
            }
            last.troops = 1;
        });
        walkUpAndAttack(Battlefield.grid[11][2], last);
        waitFor("the win popup", () -> GameCanvas.state == 14);
    }

    /** Selects the hero, moves it next to the enemy below which it stands, and attacks. */
    static void walkUpAndAttack(Soldier hero, Soldier enemy) {
        waitFor("the cursor on the hero", () -> GameCanvas.state == 0 && GameCanvas.cursor.hovered == hero);
        pressSettled(FIRE);
        waitFor("the general's menu", () -> GameCanvas.state == 9);
        pressSettled(FIRE);
        waitFor("the reach overlay", () -> GameCanvas.state == 1);
        // Hero on row 11 and enemy on row 7: i runs 8 to 10, three presses, leaving the cursor on
        // row 8.
        for (int i = enemy.tileY + 1; i < hero.tileY; i++) {
            press(UP);
        }
        waitFor("the cursor next to the enemy", () -> GameCanvas.cursor.tileY == enemy.tileY + 1);
        press(FIRE);
        // The first entry of the after-move menu is 攻击, so the next FIRE opens the target cursor.
        waitFor("the after-move menu", () -> GameCanvas.state == 9 && hero.tileY == enemy.tileY + 1);
        pressSettled(FIRE);
        waitFor("the target cursor", () -> GameCanvas.state == 4 && GameCanvas.cursor.hovered == enemy);
        press(FIRE);
    }

    /**
     * Changes the game's state between two frames: on the event thread, which also paints and
     * takes keys, while the frame loop is held off.
     */
    static void edit(Runnable change) {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        // callSerially runs the change on the event thread; synchronizing on the shown canvas
        // shuts out updateFrame meanwhile.
        Display.getDisplay(Context.midlet).callSerially(() -> {
            synchronized (current()) {
                try {
                    change.run();
                } catch (Throwable e) {
                    // A failure on the event thread would not fail the test, so it is kept and
                    // rethrown below.
                    thrown.set(e);
                }
            }
            // Set outside the try, so the test thread stops waiting even when the change throws.
            done.set(true);
        });
        waitFor("the change", done::get);
        if (thrown.get() != null) {
            throw new AssertionError(thrown.get());
        }
    }

    /** Starts a new game's first battle, for the tests of the rules the battle rests on. */
    static void firstBattle() {
        toMainMenu();
        newGame(0);
        toBattle(1);
        toPlayerTurn();
    }

    static byte[] record(int id) {
        try {
            // Opened without creating, so a missing store fails the test.
            RecordStore store = RecordStore.openRecordStore("EvsariaSaveGame", false);
            byte[] data = store.getRecord(id);
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    static void setRecord(int id, byte... data) {
        try {
            RecordStore store = RecordStore.openRecordStore("EvsariaSaveGame", false);
            // Replaces an existing record; an id that does not exist yet fails the test.
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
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
        // stopLoop clears frameReady between screens, so keys wait until the new screen has
        // updated once.
        waitFor("a screen that takes keys", () -> LoopCanvas.frameReady);
        MIDletBridge.getMIDletAccess(Context.midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(Context.midlet).getDisplayAccess().keyReleased(keyCode);
    }

    static void waitFor(String what, Condition condition) {
        // Each wait may take up to 60 s; the failure names the awaited event and the battle state.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + ", in battle state " + GameCanvas.state);
            }
            try {
                // The condition is polled every 10 ms.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
