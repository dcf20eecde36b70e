/*
 * Plain byte holder; only offset is allocated, and event, script and aimMode start at zero.
 */
package game.engine;

class StatusBlock {
    byte unitType;
    byte script;
    byte event;
    byte period;
    byte offset[];
    byte directionOffset;
    byte speed;
    byte aimMode;

    public StatusBlock() {
        offset = new byte[2];
        event = 0;
        script = 0;
        aimMode = 0;
    }
}
