/*
 * Plays a list of frame numbers in one of six patterns chosen by type. Frames are added with
 * addFrame, then build copies them into an array, picks the starting position and clears the
 * finished flag; build must run before the first nextFrame. Each nextFrame call returns the
 * current frame and steps only once delayLeft has counted down to 0, so every frame lasts delay +
 * 1 calls.
 */
package evsaria;

import java.util.Vector;

public class FrameSequence
{
    /**
     * Collects frames during setup; build turns it into frames and drops it.
     */
    Vector frameList = null;
    byte[] frames = null;
    /**
     * Position in frames; currentFrame is the value stored there.
     */
    byte index = 0;
    byte currentFrame = 0;
    byte frameCount = 0;
    /**
     * Number of calls to wait between steps; delayLeft counts it down.
     */
    byte delay = 0;
    byte delayLeft = 0;
    boolean forward = true;
    boolean finished = false;
    /**
     * 0 loops forward, 1 bounces forward and back forever, 2 loops backward, 3 plays forward once,
     * 4 bounces once and ends at index 0, 5 plays backward once and holds the first frame.
     */
    byte type;

    public FrameSequence(int delay, byte type)
    {
        this.delay = (byte)delay;
        delayLeft = (byte)delay;
        this.type = type;
        frameList = new Vector();
    }

    final void addFrame(int frame)
    {
        frameList.addElement(new Byte((byte)frame));
        frameCount++;
    }

    final void build()
    {
        // A second build skips the copy and only restarts the sequence; delayLeft is not reset.
        if (frameList != null)
        {
            frames = new byte[frameCount];
            for (int i = 0; i < frameCount; i++)
                frames[i] = ((Byte)frameList.elementAt(i)).byteValue();
            frameList = null;
        }
        switch (type)
        {
            case 0:
            case 1:
            case 3:
            case 4:
                index = 0;
                break;
            case 2:
            case 5:
                // The backward patterns start on the last frame.
                index = (byte)(frameCount - 1);
                break;
            default:
                System.out.println("ERROR: Undefined animation type " + type);
                break;
        }
        finished = false;
        forward = true;
        // Shows the starting frame at once, before any step.
        currentFrame = frames[index];
    }

    final int nextFrame()
    {
        // Once finished, every call returns the held frame.
        if (!finished)
        {
            // Example with delay 2: calls 1 and 2 return the frame at index 0 while delayLeft
            // drops 2, 1, 0; call 3 resets it to 2 and steps on.
            if (delayLeft == 0)
            {
                delayLeft = delay;
                switch (type)
                {
                    case 0:
                        index++;
                        if (index == frameCount)
                            index = 0;
                        break;
                    case 1:
                        // With 3 frames this gives indices 0, 1, 2, 1, 0, 1, 2 and so on; passing
                        // an end jumps one step back inside, so the end frame is not repeated.
                        if (forward)
                        {
                            index++;
                            if (index == frameCount)
                            {
                                forward = false;
                                index = (byte)(frameCount - 2);
                            }
                        }
                        else
                        {
                            index--;
                            if (index == -1)
                            {
                                forward = true;
                                index = 1;
                            }
                        }
                        break;
                    case 2:
                        index--;
                        if (index < 0)
                            index = (byte)(frameCount - 1);
                        break;
                    case 3:
                        index++;
                        if (index == frameCount)
                        {
                            // Holds the last frame once the end is passed.
                            index = (byte)(frameCount - 1);
                            finished = true;
                        }
                        break;
                    case 4:
                        // With 3 frames this gives indices 0, 1, 2, 1, 0, then stops at 0 with
                        // finished set.
                        if (forward)
                        {
                            index++;
                            if (index == frameCount)
                            {
                                forward = false;
                                index = (byte)(frameCount - 2);
                            }
                        }
                        else
                        {
                            index--;
                            if (index == -1)
                            {
                                index = 0;
                                finished = true;
                            }
                        }
                        break;
                    case 5:
                        index--;
                        if (index < 0)
                        {
                            index = 0;
                            finished = true;
                        }
                        break;
                    // An unknown type keeps the index, so the same frame is shown again.
                    default:
                        System.out.println("Error: Invalid animation type " + type);
                        break;
                }
                currentFrame = frames[index];
            }
            else
                delayLeft--;
        }
        return currentFrame;
    }
}
