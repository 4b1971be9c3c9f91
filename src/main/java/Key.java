/**
 * Game key state. Masks are OR-combined phone-key bits; a test succeeds when any bit of the
 * mask is active. A press counts once, for the logic tick after it arrives; a key released and
 * pressed again within the same tick (as the touch pad does every tick) stays one press.
 */
public class Key {

    /** Ticks within which a second press of the same key is a double press. */
    public static final int DOUBLE_DELAY = 6;

    /**
     * hold holds the keys down now, pressed the new presses this tick, and dblPressed the presses
     * that came within DOUBLE_DELAY ticks of the previous press.
     */
    private static int hold;
    private static int pressed;
    private static int dblPressed;
    /**
     * Starts at 1, so a lastPressTick of 0 means the key has not been pressed yet.
     */
    private static int tick = 1;
    private static final int[] lastPressTick = new int[32];
    private static final int[] releaseTick = new int[32];

    public static boolean IsKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean IsKeyHold(int mask) {
        return (hold & mask) != 0;
    }

    public static boolean IsKeyDblPressed(int mask) {
        return (dblPressed & mask) != 0;
    }

    /** Forgets the presses not yet handled, so one press drives one action. */
    public static void InitKey() {
        pressed = 0;
        dblPressed = 0;
    }

    public static void press(int mask) {
        for (int b = 0; b < 32; b++) {
            int bit = 1 << b;
            // A key that is already held is skipped, so repeated press calls while it is down add
            // nothing.
            if ((mask & bit) == 0 || (hold & bit) != 0) {
                continue;
            }
            hold |= bit;
            // If the key was released earlier in this same tick, the re-press only restores hold
            // and is not a new press.
            if (releaseTick[b] == tick) {
                continue;
            }
            pressed |= bit;
            // For example, a press at tick 10 and again at tick 15 gives 15 - 10 = 5 <= 6, a
            // double press; a second press at tick 17 is not.
            if (lastPressTick[b] > 0 && tick - lastPressTick[b] <= DOUBLE_DELAY) {
                dblPressed |= bit;
            }
            lastPressTick[b] = tick;
        }
    }

    public static void release(int mask) {
        for (int b = 0; b < 32; b++) {
            int bit = 1 << b;
            if ((mask & hold & bit) != 0) {
                hold &= ~bit;
                releaseTick[b] = tick;
            }
        }
    }

    /** Ends a logic tick: presses handled or not are dropped, held keys stay. */
    public static void endTick() {
        InitKey();
        tick++;
    }
}
