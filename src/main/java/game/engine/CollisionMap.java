/*
 * Keeps the current level's door pairs and moves a sprite from one door of a pair to the other,
 * then draws a black wipe that opens from the screen centre. load fills the static tables;
 * findDoor matches a position against either end of each pair, storing the opposite end in exitPos
 * and the pair number in doorIndex; moveThroughDoor then reads exitPos, so findDoor must succeed
 * first. All state is static and shared, including the loop counter index.
 */
package game.engine;

import javax.microedition.lcdui.Graphics;

class CollisionMap {
    static byte doorWidth = 0;
    static byte doorHeight = 0;
    /**
     * Indexed [end][x or y][pair] in tiles, up to eight pairs; a zero x marks that end as unused.
     */
    static byte doorTiles[][][] = new byte[2][2][8];
    static int index;
    static int exitPos[] = new int[2];
    static int doorIndex = -1;
    static int fadeOffset = -1;

    public CollisionMap() {
        for (index = 0; index < 8; index++) {
            doorTiles[0][0][index] = 0;
            doorTiles[0][1][index] = 0;
            doorTiles[1][0][index] = 0;
            doorTiles[1][1][index] = 0;
        }
    }

    public static void drawFade(Graphics g) {
        if (fadeOffset < 0)
            return;
        g.setColor(0);
        // Two half-width bars slide apart by fadeOffset; for example, a 176-wide view at offset 10
        // leaves a 20-pixel gap in the middle.
        g.fillRect(-fadeOffset, 0, GameState.viewWidth >> 1, GameState.viewHeight);
        g.fillRect((GameState.viewWidth >> 1) + fadeOffset, 0, GameState.viewWidth >> 1, GameState.viewHeight);
        fadeOffset += 2;
        if (fadeOffset > GameState.viewWidth >> 1)
            fadeOffset = -1;
    }

    public void load() {
        try {
            LimitedStream s = new LimitedStream("/data/dr" + GameState.currentLevel + ".a2s");
            doorWidth = (byte) s.read();
            doorHeight = (byte) s.read();
            s.read(doorTiles[0][0], 0, 8);
            s.read(doorTiles[0][1], 0, 8);
            s.read(doorTiles[1][0], 0, 8);
            s.read(doorTiles[1][1], 0, 8);
            s.close();
        } catch (Exception exception) {
        }
    }

    static void moveThroughDoor(Sprite sprite, int i, int j) {
        int k = i >> 4;
        int l = j >> 4;
        k += GameState.worldOffsetX + GameState.viewCenterX;
        l += GameState.worldOffsetY + GameState.viewCenterY;
        // This gives the sprite's world point minus the exit, in pixels; shifting back by 4 keeps
        // the sprite's sub-pixel bits, so it lands on exitPos.
        k -= exitPos[0];
        l -= exitPos[1];
        k <<= 4;
        l <<= 4;
        sprite.pos[0] -= k;
        sprite.pos[1] -= l;
    }

    public static boolean findDoor(int x, int y) {
        int px = x >> 4;
        int py = y >> 4;
        px += GameState.worldOffsetX + GameState.viewCenterX;
        py += GameState.worldOffsetY + GameState.viewCenterY;
        for (index = 0; index < 8; index++)
            if (doorTiles[0][0][index] != 0 && px > doorTiles[0][0][index] * GameState.tileWidth && px <= doorTiles[0][0][index] * GameState.tileWidth + doorWidth && py > doorTiles[0][1][index] * GameState.tileWidth && py <= doorTiles[0][1][index] * GameState.tileWidth + doorHeight) {
                // The exit is the door's horizontal centre at its bottom edge; y is also scaled by
                // tileWidth.
                exitPos[0] = doorTiles[1][0][index] * GameState.tileWidth + (doorWidth >> 1);
                exitPos[1] = doorTiles[1][1][index] * GameState.tileWidth + doorHeight;
                doorIndex = index;
                return true;
            } else if (doorTiles[1][0][index] != 0 && px > doorTiles[1][0][index] * GameState.tileWidth && px <= doorTiles[1][0][index] * GameState.tileWidth + doorWidth && py > doorTiles[1][1][index] * GameState.tileWidth && py <= doorTiles[1][1][index] * GameState.tileWidth + doorHeight) {
                exitPos[0] = doorTiles[0][0][index] * GameState.tileWidth + (doorWidth >> 1);
                exitPos[1] = doorTiles[0][1][index] * GameState.tileWidth + doorHeight;
                doorIndex = index;
                return true;
            }

        return false;
    }
}
