package game.engine;

import javax.microedition.lcdui.Graphics;

class CollisionMap {
    static byte blockWidth = 0;
    static byte blockHeight = 0;
    static byte tiles[][][] = new byte[2][2][8];
    static int index;
    static int offset[] = new int[2];
    static int hitIndex = -1;
    static int fadeOffset = -1;

    public CollisionMap() {
        for (index = 0; index < 8; index++) {
            tiles[0][0][index] = 0;
            tiles[0][1][index] = 0;
            tiles[1][0][index] = 0;
            tiles[1][1][index] = 0;
        }
    }

    public static void drawFade(Graphics g) {
        if (fadeOffset < 0)
            return;
        g.setColor(0);
        g.fillRect(-fadeOffset, 0, GameState.viewWidth >> 1, GameState.viewHeight);
        g.fillRect((GameState.viewWidth >> 1) + fadeOffset, 0, GameState.viewWidth >> 1, GameState.viewHeight);
        fadeOffset += 2;
        if (fadeOffset > GameState.viewWidth >> 1)
            fadeOffset = -1;
    }

    public void load() {
        try {
            LimitedStream s = new LimitedStream("/data/dr" + GameState.currentLevel + ".a2s");
            blockWidth = (byte) s.read();
            blockHeight = (byte) s.read();
            s.read(tiles[0][0], 0, 8);
            s.read(tiles[0][1], 0, 8);
            s.read(tiles[1][0], 0, 8);
            s.read(tiles[1][1], 0, 8);
            s.close();
        } catch (Exception exception) {
        }
    }

    static void shiftPosition(Sprite sprite, int i, int j) {
        int k = i >> 4;
        int l = j >> 4;
        k += GameState.worldOffsetX + GameState.viewCenterX;
        l += GameState.worldOffsetY + GameState.viewCenterY;
        k -= offset[0];
        l -= offset[1];
        k <<= 4;
        l <<= 4;
        sprite.pos[0] -= k;
        sprite.pos[1] -= l;
    }

    public static boolean checkCollision(int x, int y) {
        int px = x >> 4;
        int py = y >> 4;
        px += GameState.worldOffsetX + GameState.viewCenterX;
        py += GameState.worldOffsetY + GameState.viewCenterY;
        for (index = 0; index < 8; index++)
            if (tiles[0][0][index] != 0 && px > tiles[0][0][index] * GameState.tileWidth && px <= tiles[0][0][index] * GameState.tileWidth + blockWidth && py > tiles[0][1][index] * GameState.tileWidth && py <= tiles[0][1][index] * GameState.tileWidth + blockHeight) {
                offset[0] = tiles[1][0][index] * GameState.tileWidth + (blockWidth >> 1);
                offset[1] = tiles[1][1][index] * GameState.tileWidth + blockHeight;
                hitIndex = index;
                return true;
            } else if (tiles[1][0][index] != 0 && px > tiles[1][0][index] * GameState.tileWidth && px <= tiles[1][0][index] * GameState.tileWidth + blockWidth && py > tiles[1][1][index] * GameState.tileWidth && py <= tiles[1][1][index] * GameState.tileWidth + blockHeight) {
                offset[0] = tiles[0][0][index] * GameState.tileWidth + (blockWidth >> 1);
                offset[1] = tiles[0][1][index] * GameState.tileWidth + blockHeight;
                hitIndex = index;
                return true;
            }

        return false;
    }
}
