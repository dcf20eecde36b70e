package game.engine;

public class SlotBuffer {

    int index;
    int count;
    int values[];
    byte flags[];

    public SlotBuffer() {
        count = 0;
        values = new int[10];
        flags = new byte[10];
    }

    public void reset() {
        count = 0;
        index = 0;
        for (int i = 0; i < 10; i++) {
            values[i] = 0;
            flags[i] = 0;
        }
    }

}
