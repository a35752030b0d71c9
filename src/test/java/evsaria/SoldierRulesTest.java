/*
 * Checks the soldier combat rules through direct calls on two units from the first stage: attack,
 * charge and power-attack damage, healing, and experience with its level and class side effects.
 * Each test reloads stage 1 inside Phone.edit, so one test's changes don't reach another. Damage
 * is random, so attacks are repeated and checked against bounds.
 */
package evsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoldierRulesTest {
    /**
     * One battle serves every test in the class; the stage reload in each test resets its units.
     */
    @BeforeClass
    public static void battle() {
        Phone.firstBattle();
    }

    @Test
    public void damageFollowsAttackAgainstDefenseAndTheDifficulty() {
        Phone.edit(() -> {
            Battlefield.loadStage(1);
            Soldier hero = Battlefield.grid[11][2];
            Soldier enemy = Battlefield.grid[7][2];
            hero.attack = 30;
            enemy.defense = 20;
            enemy.attack = 30;
            hero.defense = 20;
            // Damage varies from hit to hit, so fifty tries exercise the random range.
            for (int i = 0; i < 50; i++) {
                // Troops are reset before each hit so no unit falls and the subtraction stays
                // exact.
                enemy.troops = 1000;
                int damage = hero.attack(enemy);
                // (2 * 30 - 20) = 40, from 81 to 119 percent, times 13 / 10 on the easy level.
                assertTrue(damage >= 32 * 13 / 10 && damage <= 47 * 13 / 10);
                assertEquals(1000 - damage, enemy.troops);
                hero.troops = 1000;
                damage = enemy.attack(hero);
                // The enemy's hit on the hero gets no 13 / 10 factor, so the easy-level boost
                // applies only to the hero's side.
                assertTrue(damage >= 32 && damage <= 47);
                enemy.troops = 1000;
                damage = hero.charge(enemy);
                // A charge deals half the normal range, 16 to 23 instead of 32 to 47, with the
                // same factor.
                assertTrue(damage >= 16 * 13 / 10 && damage <= 23 * 13 / 10);
            }
            assertEquals(4, enemy.action);
            hero.attack = 5;
            // With attack 5 the base is 2 * 5 - 20 = -10, yet the hit still does 1.
            assertEquals(1, hero.attack(enemy));
            hero.ability = 30;
            // Power attack uses ability alone: 30 * 13 / 10 = 39.
            assertEquals(39, hero.powerAttack(enemy));
        });
    }

    @Test
    public void healRestoresAShareOfFullTroopsByLevel() {
        Phone.edit(() -> {
            Battlefield.loadStage(1);
            Soldier healer = Battlefield.grid[11][2];
            Soldier hurt = Battlefield.grid[12][4];
            // Type 3 at level 2 heals 20 from 10 troops to 30; at level 20 it heals 60, and the
            // last heal stops at 100.
            healer.setTypeAndLevel((byte) 3, 2);
            hurt.troops = 10;
            assertEquals(20, healer.healAlly(hurt));
            assertEquals(30, hurt.troops);
            healer.level = 20;
            assertEquals(60, healer.healAlly(hurt));
            assertEquals(90, hurt.troops);
            // The third heal would pass 100, so troops stop there.
            healer.healAlly(hurt);
            assertEquals(100, hurt.troops);
            assertEquals(9, healer.exp);
        });
    }

    @Test
    public void experienceWrapsPastNinetyNineAndAClasslessHeroLevelsDown() {
        Phone.edit(() -> {
            Battlefield.loadStage(1);
            Soldier hero = Battlefield.grid[11][2];
            Soldier enemy = Battlefield.grid[7][2];
            // An enemy keeps no experience: 50 gained still leaves 0.
            enemy.gainExp(50);
            assertEquals(0, enemy.exp);
            // One troop left means the hero's next hit defeats the enemy.
            enemy.troops = 1;
            // Defeating the enemy wraps 95 past 99 to 5, so the kill gave 10, and sets the
            // level-up, class-choice and defeated units.
            hero.exp = 95;
            hero.attack(enemy);
            assertEquals(5, hero.exp);
            assertSame(hero, Battlefield.levelUpUnit);
            assertSame(hero, Battlefield.classChoiceUnit);
            assertSame(enemy, Battlefield.defeatedUnit);
            // Clearing the class choice lets the next checks see whether gainExp sets it again.
            Battlefield.classChoiceUnit = null;
            hero.setTypeAndLevel((byte) 0, 3);
            hero.gainExp(2);
            assertEquals(7, hero.exp);
            assertNull(Battlefield.classChoiceUnit);
            // With type 4 at level 3, gaining 2 leaves exp at 7, drops the level to 2 and asks for
            // a class choice.
            hero.setTypeAndLevel((byte) 4, 3);
            hero.gainExp(2);
            assertEquals(7, hero.exp);
            assertEquals(2, hero.level);
            assertSame(hero, Battlefield.classChoiceUnit);
        });
    }
}
