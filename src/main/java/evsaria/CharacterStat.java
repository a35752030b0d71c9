package evsaria;

/**
 * Per-character values loaded from templates or the save store.
 */
public class CharacterStat {
   String name;
   byte level;
   byte attackPower;
   byte defense;
   byte speed;
   byte cooldown;
   byte morale;
}
