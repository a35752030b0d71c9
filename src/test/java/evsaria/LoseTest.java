/*
 * Starts a new game at difficulty 2, removes the ally, ends the turn and lets the enemy phase
 * defeat the last hero. It checks that the lose popup leads to the title menu and that the save
 * keeps stage 1.
 */
package evsaria;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LoseTest {
    @Test
    public void losingTheLastHeroShowsTheTitleMenuAndKeepsTheStage() {
        Phone.toMainMenu();
        Phone.newGame(2);
        Phone.toBattle(1);
        Phone.toPlayerTurn();
        Soldier hero = Battlefield.grid[11][2];
        Phone.edit(() -> Battlefield.removeUnit(Battlefield.grid[12][4]));
        Phone.openMenu(2, 11);
        Phone.choose(4);
        Phone.waitFor("the enemy's turn", () -> !GameCanvas.playerPhase);
        // The hero is cut to one troop once the enemy phase has begun, so the lose popup, state
        // 13, follows.
        Phone.edit(() -> hero.troops = 1);
        Phone.waitFor("the lose popup", () -> GameCanvas.state == 13);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> Phone.current() instanceof IntroScreen && Phone.intro().screenId == 21);
        assertArrayEquals(new byte[] {1, 2}, Phone.record(1));
    }
}
