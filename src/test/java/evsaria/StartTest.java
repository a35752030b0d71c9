/*
 * Walks from the splash screen through the title and story text to the main menu, then checks that
 * the selection moves down and wraps upward past the first entry.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLeadsToTheStoryAndTheMainMenu() {
        Phone.start();
        // Screen -2 is the first one shown after start, before screen 21's title.
        assertEquals(-2, Phone.intro().screenId);
        Phone.waitFor("the title of screen 21", () -> Phone.intro().screenId == 21 && Phone.intro().state == 1);
        assertEquals("伊芙萨利亚战记", Phone.intro().currentText);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the story text", () -> Phone.intro().state == 7);
        // Story lines are joined and their spaces removed so the check holds however the text is
        // broken into lines.
        String story = String.join("", Phone.intro().lines).replace(" ", "");
        assertTrue(story, story.startsWith("伊芙萨利亚王国动荡") && story.endsWith("守护王国的和平"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> Phone.intro().state == 10);
        // Phone.field reads the intro screen's activeMenu field by name.
        Menu menu = (Menu) Phone.field(Phone.intro(), "activeMenu");
        assertEquals("新游戏 继续游戏 退出", String.join(" ", menu.items));
        assertEquals(0, menu.selectedIndex);
        Phone.press(Phone.DOWN);
        Phone.waitFor("the selection to move down", () -> menu.selectedIndex == 1);
        Phone.press(Phone.UP);
        // From entry 1, the first UP reaches 0 and the second wraps to 2, the last entry.
        Phone.press(Phone.UP);
        Phone.waitFor("the selection to wrap to the last entry", () -> menu.selectedIndex == 2);
    }
}
