/*
 * Runs the app's lifecycle and switches the display between the intro canvas and the game canvas.
 * startApp prepares the record store, applies the saved option flags, builds both canvases and
 * shows the splash screen, while destroyApp writes the flags back to record 2. showIntro and
 * showGame stop the hidden canvas's loop before making the other one current. startGame and
 * loadGame set the difficulty and always enter through an intro screen, which later hands over to
 * the game.
 */
package evsaria;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class EvsariaMIDlet extends MIDlet
{
    private IntroScreen introScreen = null;
    private GameCanvas gameScreen = null;
    public EvsariaMIDlet() { }

    public final void startApp()
    {
        RecordStore saveFile = null;
        byte[] slotData = new byte[3];
        byte[] saveData = null;
        // If any store call fails, the exception is swallowed, the Effects flags keep their
        // earlier values and startup carries on.
        try
        {
            // Record ids start at 1. A new store gets record 1, two bytes read by loadGame: screen
            // id 1 and difficulty 0. It also gets record 2, with the backlight, vibrate and sound
            // flags all on, and records 3 to 12, each holding 4, 0, 8.
            saveFile = RecordStore.openRecordStore("EvsariaSaveGame", true);
            // Only an empty store is seeded, so an existing save is never overwritten here.
            if (saveFile.getNumRecords() == 0)
            {
                slotData[0] = 1;
                slotData[1] = 0;
                saveFile.addRecord(slotData, 0, 2);
                slotData[0] = 1;
                slotData[1] = 1;
                slotData[2] = 1;
                saveFile.addRecord(slotData, 0, 3);
                slotData[0] = 4;
                slotData[1] = 0;
                slotData[2] = 8;
                for (int i = 0; i < 10; i++)
                    saveFile.addRecord(slotData, 0, 3);
            }
            // The options are always read back, on a first run from the defaults just written.
            saveData = saveFile.getRecord(2);
            Effects.backlightEnabled = saveData[0] != 0;
            Effects.vibrateEnabled = saveData[1] != 0;
            Effects.soundEnabled = saveData[2] != 0;
            // Light 0 is the display backlight; level 100 turns it fully on and 0 turns it off.
            DeviceControl.setLights(0, Effects.backlightEnabled ? 100 : 0);
            saveFile.closeRecordStore();
        }
        catch (RecordStoreException ex) { }
        // IntroScreen reaches the MIDlet through Context.midlet, so this must be set before the
        // canvases run.
        Context.setMidlet(this);
        gameScreen = new GameCanvas();
        introScreen = new IntroScreen();
        // Screen -2 is the splash, which chains to the main menu screen 21.
        introScreen.enterScreen(-2);
        Display.getDisplay(this).setCurrent(introScreen);
    }

    public final void pauseApp() { }

    public final void destroyApp(boolean unconditional)
    {
        RecordStore saveFile = null;
        byte[] optionData = new byte[3];
        try
        {
            // With false the store is not created here; startApp has already made it.
            saveFile = RecordStore.openRecordStore("EvsariaSaveGame", false);
            optionData[0] = Effects.backlightEnabled ? (byte)1 : (byte)0;
            optionData[1] = Effects.vibrateEnabled ? (byte)1 : (byte)0;
            optionData[2] = Effects.soundEnabled ? (byte)1 : (byte)0;
            // Overwrites record 2 in place with one byte per flag, 1 for on and 0 for off.
            saveFile.setRecord(2, optionData, 0, 3);
            saveFile.closeRecordStore();
        }
        catch (RecordStoreException ex) { }
        // Also reached when the main menu's exit item calls destroyApp(false).
        notifyDestroyed();
    }

    final void showMenu()
    {
        gameScreen.stopLoop();
        showIntro(21);
    }

    public final void showIntro(int screen)
    {
        gameScreen.stopLoop();
        introScreen.enterScreen(screen);
        Display.getDisplay(this).setCurrent(introScreen);
    }

    public final void showGame(int stage)
    {
        introScreen.stopLoop();
        gameScreen.loadLevel(stage);
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public final void startGame(int mode)
    {
        // mode is the difficulty menu index, 0 to 2.
        GameCanvas.difficulty = (byte)mode;
        Battlefield.initialized = false;
        // Intro screen 1 shows its text and then starts level 1.
        Context.midlet.showIntro(1);
    }

    public final void loadGame()
    {
        RecordStore saveFile = null;
        byte[] slotData = null;
        try
        {
            saveFile = RecordStore.openRecordStore("EvsariaSaveGame", false);
            slotData = saveFile.getRecord(1);
            saveFile.closeRecordStore();
        }
        catch (RecordStoreException ex) { }
        // Record 1 holds the screen id to resume at and the difficulty.
        GameCanvas.difficulty = slotData[1];
        // An id from 1 to 10 replays that story screen and then starts the level with the same
        // number.
        Context.midlet.showIntro(slotData[0]);
    }
}
