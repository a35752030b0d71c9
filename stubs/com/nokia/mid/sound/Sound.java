/*
 * Stand-in for the Nokia UI API's Sound, which no registry here serves. The emulated phone has no
 * tone generator, so tones are taken and played silently.
 */
package com.nokia.mid.sound;

public class Sound {
    public Sound(int frequency, long duration) {
    }

    public void init(int frequency, long duration) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }
}
