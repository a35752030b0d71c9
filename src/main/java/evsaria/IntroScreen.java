/*
 * Plays a chain of text screens and the main menu on a LoopCanvas. enterScreen resets the fields,
 * picks from the screen id which of title, subtitle and body to show and where to go next, reads
 * that text from a resource and restarts the loop. update then steps a state number through fading
 * the title in and out, the same for the subtitle, scrolling the wrapped body and fading it out.
 * render draws whatever the current state shows, and keyPressed skips steps, scrolls the body or
 * drives the two menus. At the end the screen hands over to a game level, another intro screen, or
 * the idle menu state 10.
 */
package evsaria;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class IntroScreen extends LoopCanvas
{
    private Timer timer = null;
    /**
     * -2 is the splash with built-in strings, 1 to 10 lead into the level of the same number, 11
     * and 12 chain onward, 21 is the main menu.
     */
    int screenId = -2;
    /**
     * 0 to 9 step through title, subtitle and body as traced in update; 10 waits in the menu.
     */
    byte state = 0;
    /**
     * State that keyPressed jumps to on a key press outside the menu.
     */
    byte nextState = 1;
    boolean hasTitle = false;
    boolean hasSubtitle = false;
    boolean hasBody = false;
    /**
     * Fade level from 0 to 256; drawText turns it into a grey from 0 to 255.
     */
    int alpha = 0;
    int textY = 0;
    /**
     * Lowest value textY may reach while scrolling, the negative height of the body.
     */
    int scrollLimit = 0;
    private Menu mainMenu = null;
    private Menu difficultyMenu = null;
    private Menu activeMenu = null;
    /**
     * Two-frame sprite drawn over the top and bottom edges while the body shows; taken from
     * SpriteCache in state 6 and given back in state 9.
     */
    Sprite alphaMask = null;
    /**
     * Intro screen to show after this one, -1 for none.
     */
    int pendingScreen = -1;
    /**
     * Level to start after this screen, -1 for none; it takes priority over pendingScreen.
     */
    int loadSlot = -1;
    String titleText = null;
    String subtitleText = null;
    String[] lines = null;
    String currentText;
    int lineCount;
    /**
     * Pixels to move textY by on the next update; a key sets it, and update applies it once and
     * clears it.
     */
    int scrollSpeed = 0;
    /**
     * Time of the previous render in ms, 0 before the first.
     */
    long lastTime = 0;
    long frameTimeSum = 0;
    long currentFrameTime = 0;
    int frameCount = 0;
    int fps;
    /**
     * Alpha change per frame, recomputed from the measured frame rate.
     */
    int fadeStep;
    int slowStep;

    public IntroScreen()
    {
        fps = 5;
        fadeStep = 15;
        slowStep = 2;
    }

    /**
     * Schedules one ResetTask for this screen after delay ms on a fresh Timer; stopTimer cancels
     * it and drops the Timer.
     */
    private void startTimer(long delay)
    {
        timer = new Timer();
        ResetTask task = new ResetTask(this);
        timer.schedule(task, delay);
    }

    public final void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public final void enterScreen(int screen)
    {
        // The loop stays stopped while the fields are reset and the text is loaded, and restarts
        // only at the end.
        stopLoop();
        screenId = screen;
        stopTimer();
        state = 0;
        nextState = 2;
        hasTitle = false;
        hasSubtitle = false;
        hasBody = false;
        currentText = null;
        mainMenu = null;
        alphaMask = null;
        loadSlot = -1;
        pendingScreen = -1;
        switch (screenId)
        {
            // Splash: title only, then the menu screen 21. No file is read for it, since only
            // positive ids load text.
            case -2:
                hasTitle = true;
                hasSubtitle = false;
                hasBody = false;
                pendingScreen = 21;
                break;
            // Story screens show all three parts and then start the level with the same number.
            case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10:
                hasTitle = true;
                hasSubtitle = true;
                hasBody = true;
                loadSlot = screenId;
                break;
            // 11 shows only a body and goes to 12; 12 shows only a title and goes to the splash,
            // so the chain runs 11, 12, -2, 21.
            case 11:
                hasTitle = false;
                hasSubtitle = false;
                hasBody = true;
                pendingScreen = 12;
                break;
            case 12:
                hasTitle = true;
                hasSubtitle = false;
                hasBody = false;
                pendingScreen = -2;
                break;
            // Builds the main and difficulty menus with the same look, starting on the main one.
            // With no loadSlot or pendingScreen, this screen ends in the menu state 10 once its
            // title and body are done.
            case 21:
                mainMenu = new Menu(3);
                mainMenu.font = Context.font;
                mainMenu.backColor = 0xFF000000;
                mainMenu.width = 221;
                mainMenu.selectedTextColor = 0xFFFFFFFF;
                mainMenu.highlightR = 0x01;
                mainMenu.highlightG = 0x36;
                mainMenu.highlightB = 0x5C;
                mainMenu.borderColor = 0xFF000000;
                mainMenu.items[0] = "新游戏";
                mainMenu.items[1] = "继续游戏";
                mainMenu.items[2] = "退出";
                mainMenu.layout();
                mainMenu.normalColor = 0xFF999999;
                difficultyMenu = new Menu(3);
                difficultyMenu.font = Context.font;
                difficultyMenu.backColor = 0xFF000000;
                difficultyMenu.width = 221;
                difficultyMenu.selectedTextColor = 0xFFFFFFFF;
                difficultyMenu.highlightR = 0x01;
                difficultyMenu.highlightG = 0x36;
                difficultyMenu.highlightB = 0x5C;
                difficultyMenu.borderColor = 0xFF000000;
                difficultyMenu.items[0] = "简单";
                difficultyMenu.items[1] = "普通";
                difficultyMenu.items[2] = "困难";
                difficultyMenu.layout();
                activeMenu = mainMenu;
                hasTitle = true;
                hasSubtitle = false;
                hasBody = true;
                // This 0 is replaced as soon as the body text is read below.
                scrollLimit = 0;
                break;
        }
        // An id with no case above keeps all three flags false and reads nothing.
        if (screenId > 0)
        {
            try
            {
                // Each part that is shown is read in turn, title, subtitle, body: one unsigned
                // 16-bit value that is skipped, then characters as 16-bit values up to a carriage
                // return, which is dropped.
                InputStream stream = getClass().getResourceAsStream("/splash/splash" + screenId + ".bin");
                DataInputStream inputStream = new DataInputStream(stream);
                if (hasTitle)
                {
                    StringBuffer buffer = new StringBuffer();
                    inputStream.readUnsignedShort();
                    char c;
                    while ((c = (char)inputStream.readUnsignedShort()) != '\r')
                        buffer.append(c);
                    titleText = buffer.toString();
                }
                if (hasSubtitle)
                {
                    StringBuffer buffer = new StringBuffer();
                    inputStream.readUnsignedShort();
                    char c;
                    while ((c = (char)inputStream.readUnsignedShort()) != '\r')
                        buffer.append(c);
                    subtitleText = buffer.toString();
                }
                if (hasBody)
                {
                    StringBuffer buffer = new StringBuffer();
                    inputStream.readUnsignedShort();
                    char c;
                    while ((c = (char)inputStream.readUnsignedShort()) != '\r')
                        buffer.append(c);
                    // Wrap the text word by word into lines that fit the screen width
                    StringBuffer buffer2 = new StringBuffer();
                    // Width counts only the words, not the spaces appended after them. With
                    // Screen.width 240 the limit is 215: a line holding 200 px of words plus a 20
                    // px word gives 220 > 215, so the line is stored and the word starts the next
                    // one.
                    int start = 0;
                    int i = 0;
                    int width = 0;
                    int len = buffer.toString().length();
                    lineCount = 0;
                    for (i = start; i < len; i++)
                    {
                        if (buffer.charAt(i) == ' ' || i == len - 1)
                        {
                            // A word ending at the last character keeps it; a space is left out.
                            int end = buffer.charAt(i) == ' ' ? i : i + 1;
                            char[] chars = new char[end - start];
                            buffer.getChars(start, end, chars, 0);
                            int charWidth = Context.smallFont.stringWidth(new String(chars));
                            // If the first word alone is wider than the limit, an empty line is
                            // stored before it.
                            if (width + charWidth > Screen.width - 25)
                            {
                                // The array grows by one slot for each stored line, copying the
                                // earlier entries.
                                String[] oldLines = lines;
                                lines = new String[lineCount + 1];
                                for (int j = 0; j < lineCount; j++)
                                    lines[j] = oldLines[j];
                                lines[lineCount++] = buffer2.toString();
                                buffer2 = new StringBuffer();
                                width = 0;
                            }
                            buffer2.append(chars);
                            buffer2.append(' ');
                            width += charWidth;
                            start = i + 1;
                        }
                    }
                    // The last, unfinished line is always stored, so lineCount is at least 1, even
                    // for an empty body.
                    String[] oldLines = lines;
                    lines = new String[lineCount + 1];
                    for (i = 0; i < lineCount; i++)
                        lines[i] = oldLines[i];
                    lines[lineCount++] = buffer2.toString();
                    // For example, 5 lines with lineHeight 12 give a limit of -60.
                    scrollLimit = -lineCount * Context.lineHeight;
                }
                inputStream.close();
                stream.close();
            }
            catch (IOException e) { }
        }
        startLoop();
    }

    /**
     * Keys are ignored until LoopCanvas.frameReady is set.
     */
    public final void keyPressed(int keyCode)
    {
        if (LoopCanvas.frameReady)
        {
            int action = getGameAction(keyCode);
            // Outside the menu, up and down while scrolling in state 7 only set the scroll step
            // and return. For example, fontHeight 14 gives a step of +68 px for up.
            if (state != 10)
            {
                if (state == 7)
                {
                    if (action == Canvas.UP)
                    {
                        scrollSpeed = 4 * (Context.fontHeight + 3);
                        return;
                    }
                    if (action == Canvas.DOWN)
                    {
                        scrollSpeed = -4 * (Context.fontHeight + 3);
                        return;
                    }
                    if (keyCode == -6 || action == Canvas.FIRE)
                    {
                        state = 8;
                    }
                }
                // Any other key jumps to nextState and cancels the timer; while scrolling
                // nextState is 8, so it starts the body fade-out.
                state = nextState;
                stopTimer();
            }
            else if (action == Canvas.UP)
                activeMenu.selectPrevious();
            else if (action == Canvas.DOWN)
                activeMenu.selectNext();
            else if (keyCode == -7)
            {
                // Key code -7 goes back from the difficulty menu and does nothing on the main
                // menu.
                if (activeMenu == difficultyMenu)
                    activeMenu = mainMenu;
            }
            else if (keyCode == -6 || action == Canvas.FIRE)
            {
                // On the main menu, index 0 opens the difficulty menu at its first item, 1 resumes
                // from the store and 2 ends the app. On the difficulty menu, the selected index
                // becomes the difficulty.
                if (activeMenu == mainMenu)
                {
                    switch (mainMenu.selectedIndex)
                    {
                        case 0:
                            activeMenu = difficultyMenu;
                            activeMenu.selectFirst();
                            break;
                        case 1:
                            Context.midlet.loadGame();
                            break;
                        case 2:
                            Context.midlet.destroyApp(false);
                            break;
                    }
                }
                else if (activeMenu == difficultyMenu)
                    Context.midlet.startGame(difficultyMenu.selectedIndex);
            }
        }
    }

    final void update()
    {
        switch (state)
        {
            // Shows the title, or skips straight to the subtitle step when there is none, and
            // starts a 4 s timer with nextState 2.
            case 0:
                if (!hasTitle)
                {
                    state = 3;
                }
                else
                {
                    currentText = titleText;
                    textY = Screen.centerY;
                    alpha = 0;
                    state = 1;
                    nextState = 2;
                    startTimer(4000L);
                }
                break;
            // Fades in up to 256 and stays there; nothing in update leaves this state, keyPressed
            // moves it on to nextState.
            case 1:
                alpha += fadeStep;
                if (alpha > 256)
                    alpha = 256;
                break;
            // With fadeStep 40 from 256, alpha runs 216 and so on down to 16, then -24, which is
            // clamped to 0 before moving to state 3.
            case 2:
                alpha -= fadeStep;
                if (alpha > 0)
                    break;
                alpha = 0;
                stopTimer();
                state = 3;
                break;
            case 3:
                if (!hasSubtitle)
                {
                    state = 6;
                }
                else
                {
                    currentText = subtitleText;
                    textY = Screen.centerY;
                    alpha = 0;
                    state = 4;
                    startTimer(4000L);
                    nextState = 5;
                }
                break;
            case 4:
                alpha += fadeStep;
                if (alpha > 256)
                    alpha = 256;
                break;
            // The subtitle fades out by a fixed 20 per frame, not by fadeStep.
            case 5:
                alpha -= 20;
                if (alpha > 0)
                    break;
                alpha = 0;
                stopTimer();
                state = 6;
                break;
            // Sets up the body at full brightness with its top at y 40, and splits the mask image
            // into its two frames.
            case 6:
                if (!hasBody)
                {
                    state = 9;
                }
                else
                {
                    alpha = 256;
                    currentText = null;
                    textY = 40;
                    alphaMask = SpriteCache.acquire("/alphaMask.png");
                    alphaMask.setFrameCount(2);
                    state = 7;
                    nextState = 8;
                }
                break;
            // Applies one scroll step and keeps textY between scrollLimit and 40; at 40, a step of
            // +68 still leaves it at 40.
            case 7:
                textY += scrollSpeed;
                if (textY > 40)
                    textY = 40;
                if (textY < scrollLimit)
                    textY = scrollLimit;
                scrollSpeed = 0;
                break;
            // Fades the body out, then moves on to the handover.
            case 8:
                alpha -= fadeStep;
                if (alpha > 0)
                    break;
                alpha = 0;
                state = 9;
                break;
            // The mask goes back to SpriteCache before the handover, because enterScreen only
            // clears the field. Then loadSlot wins over pendingScreen, and with neither set the
            // screen stays in the menu state.
            case 9:
                if (alphaMask != null)
                {
                    SpriteCache.release(alphaMask);
                    alphaMask = null;
                }
                if (loadSlot != -1)
                    Context.midlet.showGame(loadSlot);
                else if (pendingScreen != -1)
                    Context.midlet.showIntro(pendingScreen);
                else
                    state = 10;
                break;
        }
    }

    final void render(Graphics graphics)
    {
        // Measure the frame rate and scale the fade speed to it
        currentFrameTime = System.currentTimeMillis();
        frameTimeSum += currentFrameTime - lastTime;
        lastTime = currentFrameTime;
        frameCount++;
        // Averages over 6 frames. If they took 1200 ms, fps is 5, fadeStep is (200 * 200) / 1000 =
        // 40 and slowStep is 1, so a fade moves about 200 alpha units per second at any rate. In
        // the first window lastTime is still 0, so the sum is huge, fps comes out 0 and the guard
        // keeps the earlier steps.
        if (frameCount > 5)
        {
            fps = (int)(frameCount * 1000 / frameTimeSum);
            frameCount = 0;
            frameTimeSum = 0L;
            if (fps > 0)
            {
                fadeStep = (1000 / fps * 200) / 1000;
                slowStep = (1000 / fps * 5) / 1000;
            }
        }
        // Every frame starts from an untranslated, full-screen clip and a black fill.
        Screen.reset(graphics);
        graphics.setColor(0xFF000000);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        // The splash draws only its two strings and returns, so titleText is never used for it.
        if (screenId == -2)
        {
            graphics.setFont(Context.smallFont);
            // Splash tint (239, 192, 3) is scaled by alpha. The two strings meet 4 px apart around
            // the centre.
            graphics.setColor(0xFF000000 | ((239 * alpha) / 256) << 16 | ((192 * alpha) / 256) << 8 | (3 * alpha) / 256);
            graphics.drawString("晨星工作室", Screen.centerX - 2, Screen.centerY - 10, Graphics.TOP | Graphics.RIGHT);
            int a = (255 * alpha) / 256;
            graphics.setColor(0xFF000000 | a << 16 | a << 8 | a);
            graphics.drawString("中文游戏", Screen.centerX + 2, Screen.centerY - 10, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Title and subtitle are drawn centred as row 0 at textY.
        if (currentText != null)
            drawText(graphics, currentText, 0, true);
        // The body lines show only while scrolling and fading out; row i sits at textY - 10 + i *
        // (fontHeight + 3).
        if (state == 7 || state == 8)
            for (int i = 0; i < lineCount; i++)
                drawText(graphics, lines[i], i, false);
        // In the menu state the two heading rows are drawn at textY 20 at full brightness, and the
        // menu is centred horizontally below them at y 30 + 2 * lineHeight.
        if (state == 10 && activeMenu != null)
        {
            textY = 20;
            alpha = 256;
            graphics.setColor(0xFFCCCCCC);
            drawText(graphics, "策略之", 0, true);
            drawText(graphics, "三国演义", 1, true);
            graphics.translate((Screen.width - activeMenu.width) / 2, 30 + Context.lineHeight * 2);
            activeMenu.paint(graphics);
        }
        // The mask frames are drawn last, over the text. Because drawFrame centres a frame on the
        // origin, they land at x 64 and 192, with frame 0 at y 10 and frame 1 at height - 10.
        if (alphaMask == null) return;
        Screen.reset(graphics);
        graphics.translate(64, 10);
        alphaMask.drawFrame(graphics, 0);
        graphics.translate(128, 0);
        alphaMask.drawFrame(graphics, 0);
        Screen.reset(graphics);
        graphics.translate(64, Screen.height - 10);
        alphaMask.drawFrame(graphics, 1);
        graphics.translate(128, 0);
        alphaMask.drawFrame(graphics, 1);
    }

    /**
     * Rows are fontHeight + 3 apart, starting at textY - 10. Text that is not centred starts at
     * x 10.
     */
    private void drawText(Graphics graphics, String text, int row, boolean centered)
    {
        // Alpha 256 gives a grey of 255, and 128 gives 127.
        int a = (255 * alpha) / 256;
        graphics.setFont(Context.smallFont);
        graphics.setColor(0xFF000000 | a << 16 | a << 8 | a);
        if (centered)
            graphics.drawString(text, Screen.centerX, textY - 10 + row * (Context.fontHeight + 3), Graphics.HCENTER | Graphics.TOP);
        else
            graphics.drawString(text, 10, textY - 10 + row * (Context.fontHeight + 3), Graphics.TOP | Graphics.LEFT);
    }
}
