/*
 * Keeps the battle's shared static state: a grid of Soldier references indexed [row][col] and,
 * split from it, arrays of general and non-general units. loadStage resets the counters, reads 53
 * character templates and names, and seeds the ten save slots on its first call. It then restores
 * saved slots on stages after the first, places units from the stage file and runs splitUnits.
 * During play, selectNextPlayer and selectNextEnemy cycle their side's index, endTurn clears
 * action flags and counts stances down, and findUnitsInRange fills the candidates buffer that
 * sortCandidates, paintCandidates and containsCandidate read. unloadLevel copies player progress
 * into the slots, saves them and drops references; Context.map must keep its size from loadStage
 * until then.
 */
package evsaria;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Battlefield {
   /**
    * Null means an empty tile; addUnit and removeUnit keep it in step with the two unit arrays.
    */
   static Soldier[][] grid = null;
   /**
    * Counts units whose isGeneral is true and is also the used length of playerUnits; removeUnit
    * lowers it.
    */
   static byte playerCount = 0;
   static byte enemyCount = 0;
   /**
    * Index of the last selected general; selectNextPlayer advances it before looking, so endTurn
    * sets it to playerCount - 1 to make the next search start at 0.
    */
   static byte playerIndex = 0;
   static byte enemyIndex = 0;
   static boolean appended = false;
   static byte candidateCount = 0;
   static byte excludedCount = 0;
   static boolean initialized = false;
   /**
    * Fixed at ten entries; findUnitsInRange stops as soon as candidateCount reaches 10.
    */
   static Soldier[] candidates = new Soldier[10];
   /**
    * Only the first excludedCount entries are read, and only when findUnitsInRange is called with
    * skipExcluded.
    */
   static Soldier[] excluded = new Soldier[10];
   /**
    * Slot i holds the progress of the general whose unitType is i, so only types 0 to 9 are kept.
    */
   static CharacterStat[] saveSlots = new CharacterStat[10];
   static Soldier[] playerUnits = null;
   static Soldier[] enemyUnits = null;
   static Soldier selected = null;
   static Soldier hovered = null;
   static Soldier defeatedUnit = null;
   static Soldier classChoiceUnit = null;
   static Soldier levelUpUnit = null;
   static CharacterStat[] characterTemplates = null;
   static FrameSequence unitFrames = null;

   public static final void loadSaves() {
      try {
         // Opening without create makes a missing store raise RecordStoreNotFoundException, a
         // RecordStoreException, so the slots keep their current values.
         RecordStore store = RecordStore.openRecordStore("EvsariaSaveGame", false);
         store.getNumRecords();

         for(int i = 0; i < 10; ++i) {
            // Record ids start at 3 because record 1 holds the stage and difficulty written by
            // saveSaves.
            byte[] record = store.getRecord(i + 3);
            // Each slot must already exist, which loadStage ensures before calling, and each
            // record must hold at least three bytes: kind, exp and level.
            saveSlots[i].unitKind = record[0];
            saveSlots[i].exp = record[1];
            saveSlots[i].level = record[2];
         }

         store.closeRecordStore();
      } catch (RecordStoreException e) {
         // missing or unreadable save data is ignored
      }

   }

   /**
    * Writes the stage and difficulty to record 1 and the ten slots to records 3 to 12; the store is
    * opened without create, so it must already exist.
    */
   public static final void saveSaves() {
      byte[] buffer = new byte[3];

      try {
         RecordStore store = RecordStore.openRecordStore("EvsariaSaveGame", false);
         // Nothing is written from stage 10 on, though the store is still opened and closed.
         if(GameCanvas.stage < 10) {
            // Stores the next stage number unless state is 13: with stage 3 this writes 4, or 3
            // when state is 13.
            buffer[0] = (byte)(GameCanvas.stage + (GameCanvas.state == 13 ? 0 : 1));
            buffer[1] = GameCanvas.difficulty;
            store.setRecord(1, buffer, 0, 2);

            for(int i = 0; i < 10; ++i) {
               buffer[0] = saveSlots[i].unitKind;
               buffer[1] = saveSlots[i].exp;
               buffer[2] = saveSlots[i].level;
               // setRecord only replaces existing records, so records 3 to 12 must already exist;
               // otherwise the exception stops the remaining writes.
               store.setRecord(i + 3, buffer, 0, 3);
            }
         }

         store.closeRecordStore();
      } catch (RecordStoreException e) {
         // saving is skipped when the record store is unavailable
      }

   }

   public static final void unloadLevel() {
      // Uses the current map size, which must match the size the grid was built with.
      for(int row = 0; row < Context.map.mapHeight; ++row) {
         for(int col = 0; col < Context.map.mapWidth; ++col) {
            grid[row][col] = null;
         }

         grid[row] = null;
      }

      grid = null;

      // Copies progress before saveSaves so the store gets the stage's final values; units already
      // taken out by removeUnit lie past playerCount and leave their slot as it was.
      for(int i = 0; i < playerCount; ++i) {
         // A unitType of 10 or more has no slot and is not kept.
         if(playerUnits[i].unitType < 10) {
            saveSlots[playerUnits[i].unitType].unitKind = playerUnits[i].unitKind;
            saveSlots[playerUnits[i].unitType].exp = playerUnits[i].exp;
            saveSlots[playerUnits[i].unitType].level = playerUnits[i].level;
         }
      }

      saveSaves();

      for(int i = 0; i < playerCount; ++i) {
         playerUnits[i] = null;
      }

      playerUnits = null;

      for(int i = 0; i < enemyCount; ++i) {
         enemyUnits[i] = null;
      }

      enemyUnits = null;

      for(int i = 0; i < 10; ++i) {
         candidates[i] = null;
         excluded[i] = null;
      }

      unitFrames = null;
   }

   public static final void idle() {
   }

   /**
    * Builds a stage: sets crit scaling from difficulty, reads the 53 character templates and names,
    * seeds save slots once, then places units from the stage file.
    */
   public static final void loadStage(int stage) {
      // Lower crit scale for higher difficulty values; any other value keeps the previous critScale.
      if(GameCanvas.difficulty == 0) {
         Soldier.critScale = 13;
      } else if(GameCanvas.difficulty == 1) {
         Soldier.critScale = 10;
      } else if(GameCanvas.difficulty == 2) {
         Soldier.critScale = 7;
      }

      // Resets every counter and selection so nothing from the previous stage survives; addUnit
      // then counts up from zero.
      playerCount = 0;
      enemyCount = 0;
      playerIndex = 0;
      enemyIndex = 0;
      candidateCount = 0;
      excludedCount = 0;
      selected = null;
      hovered = null;
      classChoiceUnit = null;
      levelUpUnit = null;
      grid = new Soldier[Context.map.mapHeight][Context.map.mapWidth];

      for(int row = 0; row < Context.map.mapHeight; ++row) {
         for(int col = 0; col < Context.map.mapWidth; ++col) {
            grid[row][col] = null;
         }
      }

      // Two-frame sequence that updateUnits advances once per call.
      unitFrames = new FrameSequence(1, (byte)1);
      unitFrames.addFrame(0);
      unitFrames.addFrame(1);
      unitFrames.build();
      characterTemplates = new CharacterStat[53];
      Class loader = Context.map.getClass();

      try {
         InputStream statStream = loader.getResourceAsStream("/characters/cstat.bin");
         DataInputStream statInput = new DataInputStream(statStream);

         // Each template is four bytes, in the order kind, attack power, defense and ability
         // scale, so 212 bytes cover all 53.
         for(int i = 0; i < 53; ++i) {
            characterTemplates[i] = new CharacterStat();
            characterTemplates[i].unitKind = statInput.readByte();
            characterTemplates[i].attackPower = statInput.readByte();
            characterTemplates[i].defense = statInput.readByte();
            characterTemplates[i].abilityScale = statInput.readByte();
         }

         statInput.close();

         InputStream nameStream = loader.getResourceAsStream("/characters/name.bin");
         DataInputStream nameInput = new DataInputStream(nameStream);

         char ch;
         for(int i = 0; i < 53; ++i) {
            StringBuffer buffer = new StringBuffer();

            // each entry starts with one code unit that is skipped; '\r' ends the name
            for(nameInput.readUnsignedShort(); (ch = (char)nameInput.readUnsignedShort()) != '\r'; buffer.append(ch)) {
               ;
            }

            // Names are matched to templates by position, so both files must list the characters
            // in the same order.
            characterTemplates[i].name = buffer.toString();
         }

         nameInput.close();

         // Runs once per program run, so later stages keep the progress held in saveSlots; each
         // slot takes the stats and name of the template at the same index.
         if(!initialized) {
            initialized = true;

            for(int i = 0; i < 10; ++i) {
               saveSlots[i] = new CharacterStat();
               saveSlots[i].attackPower = characterTemplates[i].attackPower;
               saveSlots[i].unitKind = 4;
               saveSlots[i].defense = characterTemplates[i].defense;
               saveSlots[i].name = characterTemplates[i].name;
               saveSlots[i].abilityScale = characterTemplates[i].abilityScale;
               // Level stays -1 until loadSaves or unloadLevel writes a value.
               saveSlots[i].level = -1;
            }
         }

         // Stage 1 keeps the slots as they are; later stages replace kind, exp and level from the
         // store, while name and stats stay as copied from the templates.
         if(stage != 1) {
            loadSaves();
         }

         // For stage 3 this opens /characters/stage3.bin.
         InputStream stageStream = loader.getResourceAsStream("/characters/stage" + stage + ".bin");
         DataInputStream stageInput = new DataInputStream(stageStream);

         int typeByte;
         // Each unit record is five unsigned bytes, a type followed by the four values passed to
         // the Soldier constructor, and a type of 255 ends the list. If the file ends first, the
         // EOFException is caught and splitUnits still runs on the units placed so far.
         while((typeByte = stageInput.readUnsignedByte()) != 255) {
            int second = stageInput.readUnsignedByte();
            int third = stageInput.readUnsignedByte();
            int fourth = stageInput.readUnsignedByte();
            int fifth = stageInput.readUnsignedByte();
            Soldier soldier;
            addUnit(soldier = new Soldier((byte)typeByte, second, third, fourth, fifth));
            if(!soldier.isGeneral && (stage == 8 || stage == 9)) {
               soldier.action = 1;
               // nextInt() can be negative, so the remainder runs from -(q-1) to q-1 with q =
               // maxTroops / 4: for maxTroops 100, troops lands between 51 and 99. maxTroops must
               // be at least 4 here, or the remainder divides by zero. Stance below becomes 4, 5
               // or 6.
               soldier.troops = soldier.maxTroops * 3 / 4 - Context.random.nextInt() % (soldier.maxTroops / 4);
               soldier.stance = (byte)(5 + Context.random.nextInt() % 2);
            }
         }

         stageInput.close();
         stageStream.close();
      } catch (IOException e) {
         // loading stops at the first read error
      }

      splitUnits();

      // Templates are dropped once the units and slots have copied what they need.
      for(int i = 0; i < 53; ++i) {
         characterTemplates[i] = null;
      }

      characterTemplates = null;
   }

   /**
    * Counts by side but does not check the tile: a second unit placed on the same tile replaces
    * the first in the grid while both are counted, so splitUnits leaves a null at the end of its
    * array.
    */
   public static final void addUnit(Soldier soldier) {
      grid[soldier.tileY][soldier.tileX] = soldier;
      if(soldier.isGeneral) {
         ++playerCount;
      } else {
         ++enemyCount;
      }

   }

   /**
    * Scans row by row, so each array is in top-to-bottom, left-to-right order; the counts from
    * addUnit size the arrays exactly.
    */
   private static void splitUnits() {
      playerUnits = new Soldier[playerCount];
      enemyUnits = new Soldier[enemyCount];
      playerIndex = 0;
      enemyIndex = 0;

      for(int row = 0; row < Context.map.mapHeight; ++row) {
         for(int col = 0; col < Context.map.mapWidth; ++col) {
            if(grid[row][col] != null) {
               if(grid[row][col].isGeneral) {
                  playerUnits[playerIndex++] = grid[row][col];
               } else {
                  enemyUnits[enemyIndex++] = grid[row][col];
               }
            }
         }
      }

   }

   /**
    * Starting after playerIndex, steps round the array and stops at the first general that has not
    * acted and is not in action 1. tries allows one full lap plus a recheck: with three generals
    * all done and playerIndex 2, it checks 0, 1, 2 and 0 again, tries reaches 4, and selected
    * becomes null.
    */
   public static final void selectNextPlayer() {
      if(playerCount == 0) {
         selected = null;
      } else {
         int tries = 0;

         do {
            ++playerIndex;
            playerIndex = (byte)(playerIndex % playerCount);
            ++tries;
         } while((playerUnits[playerIndex].hasActed || playerUnits[playerIndex].action == 1) && tries <= playerCount);

         if(tries > playerCount) {
            selected = null;
         } else {
            selected = playerUnits[playerIndex];
         }
      }
   }

   /**
    * Returns true for an empty side; unlike allPlayersActed, the action value is not considered.
    */
   public static final boolean allEnemiesActed() {
      for(int i = 0; i < enemyCount; ++i) {
         if(!enemyUnits[i].hasActed) {
            return false;
         }
      }

      return true;
   }

   /**
    * A confused general (action 1) counts as having acted, since selectNextPlayer passes it by.
    */
   public static final boolean allPlayersActed() {
      for(int i = 0; i < playerCount; ++i) {
         if(!playerUnits[i].hasActed && playerUnits[i].action != 1) {
            return false;
         }
      }

      return true;
   }

   /**
    * Same lap-limited search as selectNextPlayer, but only hasActed is checked.
    */
   public static final void selectNextEnemy() {
      if(enemyCount == 0) {
         selected = null;
      } else {
         int tries = 0;

         do {
            ++enemyIndex;
            enemyIndex = (byte)(enemyIndex % enemyCount);
            ++tries;
         } while(enemyUnits[enemyIndex].hasActed && tries <= enemyCount);

         if(tries > enemyCount) {
            selected = null;
         } else {
            selected = enemyUnits[enemyIndex];
         }
      }
   }

   /**
    * Clears every hasActed flag and lowers each nonzero stance by one, so stance counts the turns
    * left for the current action.
    */
   public static final void endTurn() {
      for(int i = 0; i < playerCount; ++i) {
         playerUnits[i].hasActed = false;
         if(playerUnits[i].stance > 0) {
            --playerUnits[i].stance;
            if(playerUnits[i].action == 4) {
               // Action 4 cuts troops to 80% on each counted turn, e.g. 50 becomes 40, then 32.
               playerUnits[i].troops = playerUnits[i].troops * 8 / 10;
            }

            // When the count reaches zero, actions 3 and 2 scale stats by the inverse factors:
            // defense 26 goes to 20 under action 3; under action 2, attack 24 goes to 20 and
            // defense 18 to 20, with integer division rounding down.
            if(playerUnits[i].stance == 0) {
               if(playerUnits[i].action == 3) {
                  playerUnits[i].defense = (byte)(playerUnits[i].defense * 10 / 13);
               } else if(playerUnits[i].action == 2) {
                  --playerUnits[i].moveRange;
                  playerUnits[i].attack = (byte)(playerUnits[i].attack * 10 / 12);
                  playerUnits[i].defense = (byte)(playerUnits[i].defense * 10 / 9);
               }

               playerUnits[i].action = 0;
            }
         }
      }

      // Makes the next selectNextPlayer begin at index 0.
      playerIndex = (byte)(playerCount - 1);

      for(int i = 0; i < enemyCount; ++i) {
         enemyUnits[i].hasActed = false;
         // Once turnCount reaches marchTurn, chaseRange is raised to the map's width plus height.
         if(GameCanvas.turnCount >= enemyUnits[i].marchTurn) {
            enemyUnits[i].chaseRange = (byte)(Context.map.mapWidth + Context.map.mapHeight);
         }

         // Enemy stances only count down and clear the action; no stats are scaled.
         if(enemyUnits[i].stance > 0) {
            --enemyUnits[i].stance;
            if(enemyUnits[i].action == 4) {
               enemyUnits[i].troops = enemyUnits[i].troops * 8 / 10;
            }

            if(enemyUnits[i].stance == 0) {
               enemyUnits[i].action = 0;
            }
         }
      }

      enemyIndex = (byte)(enemyCount - 1);
   }

   /**
    * Only tiles inside the camera's row and column range are refreshed; MoveSearch.owner is
    * skipped in the scan and refreshed once afterwards, even when outside the view.
    */
   public static final void updateUnits() {
      for(int row = Context.camera.startRow; row < Context.camera.endRow; ++row) {
         for(int col = Context.camera.startCol; col < Context.camera.endCol; ++col) {
            if(grid[row][col] != null && grid[row][col] != MoveSearch.owner) {
               grid[row][col].refresh();
            }
         }
      }

      if(MoveSearch.owner != null) {
         MoveSearch.owner.refresh();
      }

      unitFrames.nextFrame();
   }

   /**
    * Same view-limited scan; MoveSearch.owner is drawn last, so it lies over the other icons.
    */
   public static final void paintUnits(Graphics graphics) {
      graphics.setColor(0xFF000000);
      graphics.setStrokeStyle(Graphics.DOTTED);

      for(int row = Context.camera.startRow; row < Context.camera.endRow; ++row) {
         for(int col = Context.camera.startCol; col < Context.camera.endCol; ++col) {
            if(grid[row][col] != null && grid[row][col] != MoveSearch.owner) {
               grid[row][col].drawIcon(graphics);
            }
         }
      }

      if(MoveSearch.owner != null) {
         MoveSearch.owner.drawIcon(graphics);
      }

   }

   /**
    * selected must be non-null. side 0 keeps generals, 1 keeps non-generals and 2 keeps both. The
    * square around selected is clipped to the map and then filtered by Manhattan distance: with
    * range 2 at (5,5), tile (7,7) is in the square but at distance 4, so it is left out. selected
    * itself is at distance 0 and is included when its side matches.
    */
   public static final void findUnitsInRange(byte side, int range, boolean skipExcluded) {
      int minCol = Math.max(0, selected.tileX - range);
      int minRow = Math.max(0, selected.tileY - range);
      int maxCol = Math.min(Context.map.mapWidth, selected.tileX + range + 1);
      int maxRow = Math.min(Context.map.mapHeight, selected.tileY + range + 1);
      candidateCount = 0;

      for(int row = minRow; row < maxRow; ++row) {
         for(int col = minCol; col < maxCol; ++col) {
            if(grid[row][col] != null && (side == 2 || side == 0 && grid[row][col].isGeneral || side == 1 && !grid[row][col].isGeneral) && Math.abs(grid[row][col].tileX - selected.tileX) + Math.abs(grid[row][col].tileY - selected.tileY) <= range) {
               if(!skipExcluded) {
                  candidates[candidateCount++] = grid[row][col];
                  if(candidateCount >= 10) {
                     return;
                  }
               } else {
                  int index;
                  for(index = 0; index < excludedCount && excluded[index] != grid[row][col]; ++index) {
                     ;
                  }

                  if(index == excludedCount) {
                     candidates[candidateCount++] = grid[row][col];
                     if(candidateCount >= 10) {
                        return;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Bubble sort by ascending troops that stops after a pass with no swap; units with equal troops
    * keep their order, because only a strictly smaller value moves forward.
    */
   public static final void sortCandidates() {
      for(int pass = 1; pass < candidateCount; ++pass) {
         boolean swapped = false;

         for(int i = 0; i < candidateCount - pass; ++i) {
            if(candidates[i + 1].troops < candidates[i].troops) {
               Soldier temp = candidates[i + 1];
               candidates[i + 1] = candidates[i];
               candidates[i] = temp;
               swapped = true;
            }
         }

         if(!swapped) {
            return;
         }
      }

   }

   /**
    * Each candidate's tile is marked dirty and drawn after re-applying the camera view; all
    * candidates share one overlay frame, which is advanced once per call.
    */
   public static final void paintCandidates(Graphics graphics) {
      for(int i = 0; i < candidateCount; ++i) {
         int tileX = candidates[i].tileX;
         int tileY = candidates[i].tileY;
         Context.map.markDirty(tileX, tileY);
         Context.camera.applyView(graphics);
         graphics.translate(tileX * Context.map.tileSize + Context.map.margin, tileY * Context.map.tileSize + Context.map.margin);
         Effects.overlaySheet.drawFrame(graphics, Effects.attackOverlay.currentFrame);
      }

      Effects.attackOverlay.nextFrame();
   }

   public static final boolean containsCandidate(Soldier soldier) {
      for(int i = 0; i < candidateCount; ++i) {
         if(soldier == candidates[i]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Also points playerIndex or enemyIndex at the unit, so the next selectNext call continues
    * after it; a soldier in neither array leaves selected null.
    */
   public static final void selectUnit(Soldier soldier) {
      selected = null;

      byte index;
      for(index = 0; index < playerCount; ++index) {
         if(playerUnits[index] == soldier) {
            playerIndex = index;
            selected = soldier;
            return;
         }
      }

      for(index = 0; index < enemyCount; ++index) {
         if(enemyUnits[index] == soldier) {
            enemyIndex = index;
            selected = soldier;
            return;
         }
      }

   }

   /**
    * Shifts later entries down one place, so side order is kept, and the old last slot still holds
    * a reference past the new count. The soldier must be in its side's array, since the count
    * drops even when no match is found. selected and candidates are not cleared.
    */
   public static final void removeUnit(Soldier soldier) {
      grid[soldier.tileY][soldier.tileX] = null;
      if(soldier.isGeneral) {
         int i = 0;

         while(i < playerCount) {
            if(playerUnits[i] == soldier) {
               for(int j = i; j < playerCount - 1; ++j) {
                  playerUnits[j] = playerUnits[j + 1];
               }
               break;
            } else {
               ++i;
            }
         }

         --playerCount;
      } else {
         int i = 0;

         while(i < enemyCount) {
            if(enemyUnits[i] == soldier) {
               for(int j = i; j < enemyCount - 1; ++j) {
                  enemyUnits[j] = enemyUnits[j + 1];
               }
               break;
            } else {
               ++i;
            }
         }

         --enemyCount;
      }

   }
}
