/*
 * Turns raw key input into per-update bit masks. Key values are pushed into a six-slot ring buffer
 * by enqueue, and update drains them one per call through poll. While hasQueued is set, update
 * instead replays a scripted list of key commands. Each update derives heldKeys, the bits newly
 * pressed since the previous update, and a double-tap mask, which isHeld, isPressed, hasPressed
 * and canBeRequested then read. codeToMask and keyToFlag map device key codes and script key
 * numbers to the same bits, and reset clears every mask, the frame counter and the buffer.
 */
package unnamed;

import game.CGame;

import java.util.Vector;

public final class KeyInput {
    /**
     * Returned by poll whenever the buffer is empty, so a value set here keeps being reported as
     * held until reset or overwritten.
     */
    public static int lastValue;
    /**
     * While true, update reads keys from commands instead of the ring buffer; update clears it
     * once commands is empty.
     */
    public static boolean hasQueued;
    private static int heldKeys;
    /**
     * Bits set in the current update that were not set in the previous one.
     */
    private static int changedKeys;
    private static int doubleTapKeys;
    /**
     * The mask of the last single press and the updates counted since it; a second identical press
     * while frames is under 4 becomes doubleTapKeys.
     */
    private static int pendingTapKeys;
    private static int frames;
    private static int writeIndex;
    private static int readIndex;
    /**
     * Ring buffer indexed by readIndex and writeIndex; one slot always stays empty to tell full
     * from empty, so it holds at most five values.
     */
    private static int[] queue = new int[6];
    /**
     * Flat list of decimal strings read four at a time: key number, command type, repeat count and
     * remaining count.
     */
    private static Vector commands = new Vector();

    /**
     * Returns the oldest queued value and advances readIndex modulo 6; with nothing queued it
     * returns lastValue without consuming anything.
     */
    public static final int poll()
    {
        int result;
        if (writeIndex == readIndex)
        {
            result = lastValue;
        }
        else
        {
            result = queue[readIndex];
            readIndex = (readIndex + 1) % 6;
        }
        return result;
    }

    /**
     * Key numbers 0 to 9 get the same bit that codeToMask gives the character codes '0' to '9' (48
     * to 57), 10 the bit for '*' and 11 the bit for '#'. Unknown numbers return -1, which has
     * every bit set, so a script entry with one marks all keys at once.
     */
    public static final int keyToFlag(int key)
    {
        int flag;
        switch (key)
        {
        case 0:
        {
            flag = 16;
            break;
        }
        case 1:
        {
            flag = 32;
            break;
        }
        case 7:
        {
            flag = 2048;
            break;
        }
        case 2:
        {
            flag = 1;
            break;
        }
        case 9:
        {
            flag = 8192;
            break;
        }
        case 5:
        {
            flag = 262144;
            break;
        }
        case 3:
        {
            flag = 128;
            break;
        }
        case 8:
        {
            flag = 2;
            break;
        }
        case 11:
        {
            flag = 32768;
            break;
        }
        case 10:
        {
            flag = 16384;
            break;
        }
        case 4:
        {
            flag = 4;
            break;
        }
        case 6:
        {
            flag = 8;
            break;
        }
        default:
        {
            flag = -1;
            break;
        }
        }
        return flag;
    }

    public static final void reset()
    {
        heldKeys = 0;
        changedKeys = 0;
        doubleTapKeys = 0;
        pendingTapKeys = 0;
        frames = 0;
        lastValue = 0;
        // lastValue and the buffer are cleared too, so after reset poll reports no keys until
        // something is enqueued.
        for (int i = 0; i < 6; i++)
            queue[i] = 0;

        readIndex = 0;
        writeIndex = 0;
    }

    /**
     * Switches update to replay mode; update reads entries 0 to 3 unconditionally, so ids must
     * arrive in groups of four.
     */
    public static final void loadCommands(int[] commandIds)
    {
        hasQueued = true;
        for (int i = 0; i < commandIds.length; i++)
            commands.addElement(String.valueOf(commandIds[i]));
    }

    public static final boolean hasPressed()
    {
        return changedKeys != 0;
    }

    public static final boolean enqueue(int key)
    {
        boolean canQueue;
        // Full when advancing writeIndex would meet readIndex; the key is then dropped and false
        // returned. Example: read 2 and write 1 give (1 + 1) % 6 == 2, so the buffer is full.
        if ((writeIndex + 1) % 6 == readIndex)
        {
            canQueue = false;
        }
        else
        {
            queue[writeIndex] = key;
            writeIndex = (writeIndex + 1) % 6;
            canQueue = true;
        }
        return canQueue;
    }

    /**
     * 48 to 57, 35 and 42 are the character codes of '0' to '9', '#' and '*'. Several small codes
     * share a bit with a digit: 1 with '2', 3 with '4', 2 with '8', 5 with '5' and 4 with '6'. -1,
     * 6 and 7 have bits of their own, and anything else yields 0.
     */
    public static final int codeToMask(int code)
    {
        int value;
        switch (code)
        {
        case -1:
        {
            value = 524288;
            break;
        }
        case 50:
        case 1:
        {
            value = 1;
            break;
        }
        case 52:
        case 3:
        {
            value = 4;
            break;
        }
        case 56:
        case 2:
        {
            value = 2;
            break;
        }
        case 55:
        {
            value = 2048;
            break;
        }
        case 5:
        case 53:
        {
            value = 262144;
            break;
        }
        case 51:
        {
            value = 128;
            break;
        }
        case 4:
        case 54:
        {
            value = 8;
            break;
        }
        case 35:
        {
            value = 32768;
            break;
        }
        case 6:
        {
            value = 65536;
            break;
        }
        case 57:
        {
            value = 8192;
            break;
        }
        case 48:
        {
            value = 16;
            break;
        }
        case 42:
        {
            value = 16384;
            break;
        }
        case 49:
        {
            value = 32;
            break;
        }
        case 7:
        {
            value = 131072;
            break;
        }
        default:
        {
            value = 0;
            break;
        }
        }
        return value;
    }

    public static final void update()
    {
        if (hasQueued)
        {
            // Script finished: update leaves replay mode and returns without touching frames or
            // the masks, restoring game state 8 when that was the previous state.
            if (commands.size() == 0)
            {
                hasQueued = false;
                if (CGame.previousState == 8)
                    CGame.setState(CGame.previousState);

                return;
            }
            // The current command always sits at the head of commands, in the order key, type,
            // repeat, remaining.
            int repeat = Integer.parseInt((String) commands.elementAt(2));
            int commandType = Integer.parseInt((String) commands.elementAt(1));
            int remaining = Integer.parseInt((String) commands.elementAt(3));
            int flag = keyToFlag(Integer.parseInt((String) commands.elementAt(0)));
            // Type 2 drops the key from heldKeys first, so the changedKeys computed below reports
            // it as a fresh press on every update, not only the first.
            if (commandType == 2)
                heldKeys &= ~flag;

            // A repeat of 0 ends the command: flag becomes 0, so the key is released. While
            // remaining is above 0, the whole input state is reset and only remaining is
            // decremented, costing one idle update each. Example: key 5, type 2, repeat 2,
            // remaining 0 presses bit 262144 on two updates and releases it on the third.
            if (repeat == 0)
            {
                flag &= ~flag;
                if (remaining > 0)
                {
                    reset();
                    commands.removeElementAt(3);
                    commands.insertElementAt(String.valueOf(remaining - 1), 3);
                    return;
                }
                commands.removeElementAt(3);
                commands.removeElementAt(2);
                commands.removeElementAt(1);
                commands.removeElementAt(0);
            }
            else if (repeat > 0)
            {
                // Positive repeats count down by rewriting element 2; a negative repeat is never
                // changed, so that command stays at the head and repeats indefinitely.
                repeat--;
                commands.removeElementAt(2);
                commands.insertElementAt(String.valueOf(repeat), 2);
            }
            changedKeys = ~heldKeys & flag;
            heldKeys = flag;
        }
        else
        {
            int flag = poll();
            changedKeys = ~heldKeys & flag;
            heldKeys = flag;
        }
        // Counts updates since the last single press, for the double-tap window below.
        frames++;
        if (changedKeys != 0)
        {
            // Trace: a first press of mask A sets frames to 0 and pendingTapKeys to A, and the
            // following updates raise frames to 1, 2, 3. A fresh press of exactly A with frames at
            // 1 to 3 sets doubleTapKeys to A. At frames 4, or with a different mask, it counts as
            // a new single press instead.
            if (pendingTapKeys != 0 && frames < 4 && pendingTapKeys == changedKeys)
            {
                doubleTapKeys = changedKeys;
                pendingTapKeys = 0;
            }
            else
            {
                frames = 0;
                doubleTapKeys = 0;
                pendingTapKeys = changedKeys;
            }
        }
        else if (doubleTapKeys != 0)
        {
            // doubleTapKeys lasts only for the one update that holds the second press.
            doubleTapKeys = 0;
        }
    }

    // True on the frame a key in mask is tapped a second time within 4 frames (see update).
    public static final boolean canBeRequested(int mask)
    {
        return (doubleTapKeys & mask) != 0;
    }

    public static final boolean isHeld(int mask)
    {
        return (heldKeys & mask) != 0;
    }

    public static final boolean isPressed(int mask)
    {
        // A mask of 0 asks whether nothing was newly pressed this update; any other mask tests for
        // a newly pressed bit.
        return (mask == 0 && changedKeys == 0) || (changedKeys & mask) != 0;
    }
}
