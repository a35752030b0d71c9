/*
 * Drives a fixed-rate frame loop on its own thread for a full-screen canvas. startLoop starts a
 * thread whose run requests a full repaint, waits for it, then runs update under the canvas lock
 * and waits out the rest of a 66 ms frame. stopLoop clears the thread reference, which ends the
 * loop after its current frame, and clears frameReady so paint draws nothing until an update
 * completes.
 */
package evsaria;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

abstract class LoopCanvas extends FullCanvas implements Runnable {
   private volatile Thread currentThread = null;
   static boolean frameReady = false;

   final synchronized void startLoop() {
      this.currentThread = new Thread(this);
      this.currentThread.start();
   }

   final synchronized void stopLoop() {
      this.currentThread = null;
      frameReady = false;
   }

   public final void run() {
      Thread thread = Thread.currentThread();

      try {
         // A later startLoop replaces currentThread, so an older thread leaves at its next check.
         while(thread == this.currentThread) {
            long start = System.currentTimeMillis();
            this.repaint(0, 0, Screen.width, Screen.height);
            this.serviceRepaints();
            this.updateFrame();
            long elapsed = System.currentTimeMillis() - start;
            // keep roughly 66 ms per frame
            if(elapsed < 66L) {
               synchronized(this) {
                  this.wait(66L - elapsed);
               }
            } else {
               Thread.yield();
            }
         }
      } catch (InterruptedException e) {
         ;
      }

   }

   private synchronized void updateFrame() {
      this.update();
      frameReady = true;
   }

   public final void paint(Graphics graphics) {
      if(frameReady) {
         this.render(graphics);
      }
   }

   abstract void update();

   abstract void render(Graphics graphics);
}
