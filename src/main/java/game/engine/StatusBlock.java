package game.engine;

class StatusBlock {
    byte prevX;
    byte prevY;
    byte flags;
    byte mode;
    byte buffer[];
    byte counter;
    byte timer;
    byte phase;

    public StatusBlock() {
        buffer = new byte[2];
        flags = 0;
        prevY = 0;
        phase = 0;
    }
}
