/*
 * SoundLoop counts down a byte counter, replaying Effects.sound at full gain on every tick where
 * the counter is a multiple of 3, then sets finished once it reaches zero. With a period of 6, the
 * sound plays at counts 6 and 3. restart reloads the sound from soundId and handle and resets the
 * counter. A handle of 0 skips both loading and playback.
 */
package evsaria;

public class SoundLoop {
    byte counter = 0;
    byte period = 0;
    boolean finished = false;
    int soundId = 0;
    long handle = 0;

    final void tick() {
        // Replays the sound on every third tick while the loop is running
        if (Effects.soundEnabled) {
            if (this.handle != 0 && this.counter % 3 == 0) {
                Effects.sound.setGain(255);
                Effects.sound.play(1);
            }
        }
        --this.counter;
        if (this.counter <= 0) {
            this.finished = true;
        }
    }

    final void restart() {
        if (this.handle != 0) {
            Effects.sound.init(this.soundId, this.handle);
        }
        this.counter = this.period;
        this.finished = false;
    }
}
