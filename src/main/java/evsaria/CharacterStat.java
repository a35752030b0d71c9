/*
 * Holds one character's name, stats, level and experience as plain fields.
 */
package evsaria;

public class CharacterStat {
   String name;
   byte unitKind;
   byte attackPower;
   byte defense;
   byte abilityScale;
   byte level;
   byte exp;
}
