/*
 * Loads 64 bytes from /data/ti.a2s at construction; errors are ignored, leaving unread bytes zero.
 */
package game.engine;

class TileInfo {
    byte[] data;

    public TileInfo() {
        data = new byte[64];
        try {
            LimitedStream s = new LimitedStream("/data/ti.a2s");
            s.read(data, 0, 64);
            s.close();
        } catch(Exception exception) {}
    }
}
