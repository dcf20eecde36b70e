/*
 * Holds a position counter and two ten-entry tables of start positions and counts; reset zeroes
 * all of them.
 */
package game.engine;

public class SlotBuffer {

    int pc;
    int stackTop;
    int loopStarts[];
    byte loopCounts[];

    public SlotBuffer() {
        stackTop = 0;
        loopStarts = new int[10];
        loopCounts = new byte[10];
    }

    public void reset() {
        stackTop = 0;
        pc = 0;
        for (int i = 0; i < 10; i++) {
            loopStarts[i] = 0;
            loopCounts[i] = 0;
        }
    }

}
