package game.engine;

class TileData {
    byte[] origin = new byte[2];
    byte[][] anchors = new byte[3][2];
    byte[][] extents = new byte[3][2];
    byte[] frameStart = new byte[8];
    byte[] frameEnd = new byte[8];
    byte[] frameDelay = new byte[8];
    byte[] animMode = new byte[8];
    byte levelMask;
}
