/*
 * Draws short battle effects and a bouncing floating text over the map. initEffects must run
 * first: it loads the effect and overlay sheets, builds three frame sequences and creates nine
 * SoundLoop timers. Each draw method checks its timer's finished flag, moves the origin to a tile
 * with Context.camera.applyView and translate, draws one sheet frame and ticks the timer, so
 * callers invoke it once per frame until that timer is finished. Several methods draw only when
 * the counter modulo 4 is 2 or 3, so their icon shows for two ticks and hides for the next two.
 * startFloatingText sets the text's start and velocity; drawFloatingText then steps it on each
 * call and returns true once done.
 */
package evsaria;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Effects {
   static Sprite effectSheet = null;
   static Sprite overlaySheet = null;
   static FrameSequence moveOverlay = null;
   static FrameSequence attackOverlay = null;
   static FrameSequence heavyOverlay = null;
   static SoundLoop selectTimer = null;
   static SoundLoop cursorTimer = null;
   static SoundLoop healTimer = null;
   static SoundLoop restTimer = null;
   static SoundLoop confuseTimer = null;
   static SoundLoop aggressiveTimer = null;
   static SoundLoop defendTimer = null;
   static SoundLoop chargeTimer = null;
   static SoundLoop blinkTimer = null;
   static boolean soundEnabled = true;
   static boolean backlightEnabled = true;
   static boolean vibrateEnabled = true;
   static Sound sound = null;
   /**
    * Offset of the blink icon from its tile; drawBlink changes it on each call and zeroes it when
    * the timer finishes.
    */
   static int blinkY = 0;
   static int blinkX = 0;
   /**
    * Its sign flips each time blinkX passes 5 or -5.
    */
   static int blinkStep = 1;
   static int textColor;
   static String text;
   static int textX;
   static int textY;
   /**
    * Ground line of the bounce; textY is clamped to it.
    */
   static int textBaseY;
   static int textVelY;
   static int textVelX;
   /**
    * Counts calls to drawFloatingText; the text ends on its 17th call.
    */
   static int textFrame;
   static Font textFont;

   public static final void initEffects() {
      sound = new Sound(200, 200L);
      effectSheet = SpriteCache.acquire("/effects.png");
      effectSheet.setFrameCount(17);
      overlaySheet = SpriteCache.acquire("/overlay.png");
      overlaySheet.setFrameCount(2);
      moveOverlay = new FrameSequence(2, (byte)1);
      moveOverlay.addFrame(0);
      moveOverlay.addFrame(1);
      moveOverlay.build();
      attackOverlay = new FrameSequence(2, (byte)1);
      attackOverlay.addFrame(0);
      attackOverlay.addFrame(1);
      attackOverlay.build();
      heavyOverlay = new FrameSequence(1, (byte)4);
      heavyOverlay.addFrame(9);
      heavyOverlay.addFrame(10);
      heavyOverlay.addFrame(9);
      heavyOverlay.addFrame(10);
      heavyOverlay.build();
      selectTimer = new SoundLoop();
      // Only selectTimer gets a soundId and handle; the other timers keep their defaults.
      selectTimer.period = 10;
      selectTimer.soundId = 200;
      selectTimer.handle = 200L;
      selectTimer.restart();
      cursorTimer = new SoundLoop();
      cursorTimer.period = 10;
      cursorTimer.restart();
      healTimer = new SoundLoop();
      healTimer.period = 10;
      healTimer.restart();
      restTimer = new SoundLoop();
      restTimer.period = 6;
      restTimer.restart();
      confuseTimer = new SoundLoop();
      confuseTimer.period = 10;
      confuseTimer.restart();
      aggressiveTimer = new SoundLoop();
      aggressiveTimer.period = 10;
      aggressiveTimer.restart();
      defendTimer = new SoundLoop();
      defendTimer.period = 10;
      defendTimer.restart();
      chargeTimer = new SoundLoop();
      chargeTimer.period = 10;
      chargeTimer.restart();
      blinkTimer = new SoundLoop();
      blinkTimer.period = 16;
      blinkTimer.restart();
   }

   /**
    * Takes the sequence's next frame, so each call also advances that sequence.
    */
   public static final void drawOverlay(Graphics graphics, FrameSequence sequence, int column, int row) {
      Context.camera.applyView(graphics);
      graphics.translate(column * Context.map.tileSize + Context.map.margin, row * Context.map.tileSize + Context.map.margin);
      effectSheet.drawFrame(graphics, sequence.nextFrame());
   }

   /**
    * Gated by selectTimer, while the bob below reads cursorTimer's counter.
    */
   public static final void drawAttackArrow(Graphics graphics, Soldier attacker, Soldier target) {
      if(!selectTimer.finished) {
         byte frame = 7;
         // Kinds 0, 1 and 2 pick frames 7, 6 and 8; any other kind keeps 7.
         switch(attacker.unitKind) {
         case 0:
            frame = 7;
            break;
         case 1:
            frame = 6;
            break;
         case 2:
            frame = 8;
         }

         int offsetY = 0;
         int offsetX = 0;
         int rotation = 0;
         // Vertical difference is tested first, so a diagonal target gets an up or down arrow. The
         // arrow sits 10 pixels toward the target with rotation 0, 180, 90 or 270, and the tile it
         // overlaps is marked dirty for redraw. A target on the same tile leaves offset and
         // rotation at zero.
         if(target.tileY < attacker.tileY) {
            Context.map.markDirty(attacker.tileX, attacker.tileY - 1);
            offsetY -= 10;
         } else if(target.tileY > attacker.tileY) {
            Context.map.markDirty(attacker.tileX, attacker.tileY + 1);
            offsetY = 10;
            rotation = 180;
         } else if(target.tileX < attacker.tileX) {
            Context.map.markDirty(attacker.tileX - 1, attacker.tileY);
            offsetX -= 10;
            rotation = 90;
         } else if(target.tileX > attacker.tileX) {
            Context.map.markDirty(attacker.tileX + 1, attacker.tileY);
            offsetX = 10;
            rotation = 270;
         }

         // On every fourth count the offset grows by half, 10 to 15 or -10 to -15.
         if(cursorTimer.counter % 4 == 0) {
            offsetY = offsetY * 3 / 2;
            offsetX = offsetX * 3 / 2;
         }

         Context.camera.applyView(graphics);
         graphics.translate(attacker.tileX * Context.map.tileSize + Context.map.margin + offsetX, attacker.tileY * Context.map.tileSize + Context.map.margin + offsetY);
         effectSheet.drawFrameRotated(graphics, frame, rotation);
         selectTimer.tick();
      }
   }

   /**
    * Frame 3 marks a general, 4 any other unit.
    */
   public static final void drawSelectionMarker(Graphics graphics, Soldier soldier) {
      if(!cursorTimer.finished) {
         byte frame = soldier.isGeneral?(byte)3:4;
         byte shift = -2;
         // A counter modulo 4 of 0 or 1 gives -2 pixels and 2 or 3 gives +2, so the marker shifts
         // back and forth.
         if(cursorTimer.counter % 4 > 1) {
            shift = 2;
         }

         // Marks the unit's tile and its left and right neighbours dirty, and repaints the map
         // tile under the unit before the marker, so the last drawn position is covered.
         Context.map.markDirtyRect(soldier.tileX - 1, soldier.tileY, soldier.tileX + 1, soldier.tileY);
         Context.camera.applyView(graphics);
         graphics.translate(soldier.tileX * Context.map.tileSize + Context.map.margin, soldier.tileY * Context.map.tileSize + Context.map.margin);
         Context.map.tileSheet.drawFrame(graphics, Context.map.tiles[soldier.tileY][soldier.tileX]);
         graphics.translate(shift, 0);
         effectSheet.drawFrame(graphics, frame);
         cursorTimer.tick();
      }
   }

   public static final void drawHealEffect(Graphics graphics, Soldier soldier) {
      if(!healTimer.finished) {
         byte frame = 12;
         // Shown only on counts with remainder 2 or 3 modulo 4, giving an on-off flash; the rest,
         // confuse, aggressive, defend and charge effects do the same with their own frames.
         if(healTimer.counter % 4 > 1) {
            Context.camera.applyView(graphics);
            graphics.translate(soldier.tileX * Context.map.tileSize + Context.map.margin, soldier.tileY * Context.map.tileSize + Context.map.margin);
            effectSheet.drawFrame(graphics, frame);
         }

         healTimer.tick();
      }
   }

   public static final void drawRestFlash(Graphics graphics, Soldier soldier) {
      if(!restTimer.finished) {
         byte frame = 11;
         if(restTimer.counter % 4 > 1) {
            Context.camera.applyView(graphics);
            graphics.translate(soldier.tileX * Context.map.tileSize + Context.map.margin, soldier.tileY * Context.map.tileSize + Context.map.margin);
            effectSheet.drawFrame(graphics, frame);
         }

         restTimer.tick();
      }
   }

   public static final void drawBlink(Graphics graphics, Soldier soldier) {
      if(!blinkTimer.finished) {
         byte frame = 5;
         Context.camera.applyView(graphics);
         graphics.translate(soldier.tileX * Context.map.tileSize + Context.map.margin + blinkX, soldier.tileY * Context.map.tileSize + Context.map.margin + blinkY);
         effectSheet.drawFrame(graphics, frame);
         // blinkX moves one pixel per call and reverses once past ±5, so it swings between -6 and
         // 6, while blinkY drops one pixel per call and the icon floats upward.
         blinkX += blinkStep;
         if(blinkX < -5 || blinkX > 5) {
            blinkStep = -blinkStep;
         }

         --blinkY;
         blinkTimer.tick();
         // Resets the offsets, so the next blink starts on the tile.
         if(blinkTimer.finished) {
            blinkX = 0;
            blinkY = 0;
         }

      }
   }

   public static final void drawConfuseEffect(Graphics graphics, Soldier soldier) {
      if(!confuseTimer.finished) {
         byte frame = 14;
         if(confuseTimer.counter % 4 > 1) {
            Context.camera.applyView(graphics);
            graphics.translate(soldier.tileX * Context.map.tileSize + Context.map.margin, soldier.tileY * Context.map.tileSize + Context.map.margin);
            effectSheet.drawFrame(graphics, frame);
         }

         confuseTimer.tick();
      }
   }

   public static final void drawAggressiveEffect(Graphics graphics, Soldier soldier) {
      if(!aggressiveTimer.finished) {
         byte frame = 15;
         if(aggressiveTimer.counter % 4 > 1) {
            Context.camera.applyView(graphics);
            graphics.translate(soldier.tileX * Context.map.tileSize + Context.map.margin, soldier.tileY * Context.map.tileSize + Context.map.margin);
            effectSheet.drawFrame(graphics, frame);
         }

         aggressiveTimer.tick();
      }
   }

   public static final void drawDefendEffect(Graphics graphics, Soldier soldier) {
      if(!defendTimer.finished) {
         byte frame = 16;
         if(defendTimer.counter % 4 > 1) {
            Context.camera.applyView(graphics);
            graphics.translate(soldier.tileX * Context.map.tileSize + Context.map.margin, soldier.tileY * Context.map.tileSize + Context.map.margin);
            effectSheet.drawFrame(graphics, frame);
         }

         defendTimer.tick();
      }
   }

   public static final void drawChargeEffect(Graphics graphics, Soldier soldier) {
      if(!chargeTimer.finished) {
         byte frame = 13;
         if(chargeTimer.counter % 4 > 1) {
            Context.camera.applyView(graphics);
            graphics.translate(soldier.tileX * Context.map.tileSize + Context.map.margin, soldier.tileY * Context.map.tileSize + Context.map.margin);
            effectSheet.drawFrame(graphics, frame);
         }

         chargeTimer.tick();
      }
   }

   public static final void startFloatingText(String message, int color, int column, int row, Font font) {
      text = message;
      textColor = color;
      // textX has the margin added but textY does not.
      textX = column * Context.map.tileSize + Context.map.margin;
      textY = row * Context.map.tileSize;
      textFont = font;
      textBaseY = textY;
      // bounce sideways in a random direction
      textVelX = 3 * (Context.random.nextInt() % 2 == 0 ? 1 : -1);
      // Upward start speed; each step adds 5. In the direction above, remainder 0 gives +3, while
      // -1 or 1 gives -3.
      textVelY = -9;
      textFrame = 0;
   }

   public static final boolean drawFloatingText(Graphics graphics) {
      Screen.reset(graphics);
      Context.camera.applyView(graphics);
      graphics.setFont(textFont);
      graphics.setColor(textColor);
      graphics.drawString(text, textX, textY, Graphics.HCENTER | Graphics.TOP);
      // Draws before stepping, so the text shows 17 times; on the 17th call textFrame was 16 and
      // the method returns true.
      if(textFrame++ > 15) {
         return true;
      } else {
         // Traced from the base line: y goes -9, -13, -12, -6, then +5 overshoots and is clamped
         // to the base. Vertical speed becomes -11*9/10 = -9 (then -4 after the +5), and
         // horizontal 3 becomes 2, so each bounce is lower and slower.
         textX += textVelX;
         textY += textVelY;
         if(textY > textBaseY) {
            textY = textBaseY;
            textVelY = -textVelY * 9 / 10;
            textVelX = textVelX * 9 / 10;
         }

         textVelY += 5;
         // Marks the 3x3 tile block around the text's tile, so it is redrawn after the text moves.
         int column = textX / Context.map.tileSize;
         int row = textY / Context.map.tileSize;
         Context.map.markDirtyRect(column - 1, row - 1, column + 1, row + 1);
         return false;
      }
   }
}
