/*
 * Drives FrameSequence by hand with no screen: build resets it, and each nextFrame call advances
 * it and returns the frame to show, so the first call already returns the second frame. Types 0 to
 * 2 loop, while types 3 to 5 play once and set finished.
 */
package evsaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameSequenceTest {
    /**
     * Adds frames 0 to frames - 1 in order, with the given delay and type.
     */
    private static FrameSequence sequence(int delay, int type, int frames) {
        FrameSequence sequence = new FrameSequence(delay, (byte) type);
        for (int i = 0; i < frames; i++) {
            sequence.addFrame(i);
        }
        sequence.build();
        return sequence;
    }

    private static int[] play(FrameSequence sequence, int calls) {
        int[] shown = new int[calls];
        for (int i = 0; i < calls; i++) {
            shown[i] = sequence.nextFrame();
        }
        return shown;
    }

    @Test
    public void loopingTypesRunForwardBounceOrRunBackward() {
        assertArrayEquals(new int[] {1, 2, 0, 1}, play(sequence(0, 0, 3), 4));
        assertArrayEquals(new int[] {1, 2, 3, 2, 1, 0, 1, 2}, play(sequence(0, 1, 4), 8));
        FrameSequence backward = sequence(0, 2, 3);
        // Type 2 starts on the last frame and counts down, wrapping from 0 to 2.
        assertTrue(backward.currentFrame == 2);
        assertArrayEquals(new int[] {1, 0, 2, 1}, play(backward, 4));
    }

    @Test
    public void onceTypesHoldTheirLastFrameAndFinish() {
        FrameSequence forward = sequence(0, 3, 3);
        assertArrayEquals(new int[] {1, 2, 2, 2}, play(forward, 4));
        assertTrue(forward.finished);
        FrameSequence there = sequence(0, 4, 3);
        assertArrayEquals(new int[] {1, 2, 1, 0, 0, 0}, play(there, 6));
        assertTrue(there.finished);
        FrameSequence backward = sequence(0, 5, 3);
        assertArrayEquals(new int[] {1, 0, 0}, play(backward, 3));
        assertTrue(backward.finished);
        // Building again clears finished and puts a backward sequence back on its last frame.
        backward.build();
        assertFalse(backward.finished);
        assertTrue(backward.currentFrame == 2);
    }

    @Test
    public void delayShowsEachFrameForDelayPlusOneCalls() {
        // With delay 2, frame 1 is returned three times. Frame 0 is returned only twice, because
        // the state that build leaves counts as its first showing.
        assertArrayEquals(new int[] {0, 0, 1, 1, 1, 0}, play(sequence(2, 0, 2), 6));
    }
}
