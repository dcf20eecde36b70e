package game.engine;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Test helper: the sample game, started once on MicroEmulator's headless phone and driven through its canvas.
class Phone {
    static final int SOFT_LEFT = -6;

    interface Condition {
        boolean met();
    }

    static void start() throws Exception {
        if (GameState.canvas == null) {
            Headless.main(new String[] {"--usesystemclassloader", "game.engine.Main"});
        }
        toTitle();
    }

    static GameCanvas canvas() {
        return GameState.canvas;
    }

    static int key(int gameAction) {
        return canvas().getKeyCode(gameAction);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.met(); i++) {
            Thread.sleep(20);
        }
        assertTrue(what + ": level " + GameState.currentLevel + ", mode " + canvas().mode + ", player " + player().state
                + " at " + worldX(player()) + "," + worldY(player()) + ", box " + TextBox.selectedBox, condition.met());
    }

    // Waits for the game loop to draw the given number of frames (each one flips the blink colour)
    static void frames(int count) throws Exception {
        int last = GameState.blinkColor;
        for (int i = 0; i < count * 20 + 100 && count > 0; i++) {
            Thread.sleep(5);
            if (GameState.blinkColor != last) {
                last = GameState.blinkColor;
                count--;
            }
        }
    }

    static void hold(int keyCode, int frameCount) throws Exception {
        canvas().keyPressed(keyCode);
        frames(frameCount);
        canvas().keyReleased(keyCode);
        frames(2);
    }

    static void press(int keyCode) throws Exception {
        hold(keyCode, 2);
    }

    static void toTitle() throws Exception {
        waitFor("the canvas is shown", () -> GameState.canvas != null);
        frames(2);
        GameState.gameFlags = new boolean[16];
        if (canvas().mode != 0) {
            TextBox.selectedBox = -1;
            GameState.midlet.setStage(1);
        }
        waitFor("the title is shown", () -> canvas().mode == 0 && GameState.titleCountdown < 0);
    }

    static void toLevel(final int level) throws Exception {
        toTitle();
        press(key(Canvas.FIRE));
        waitFor("level 0 is loaded", () -> canvas().mode == 1 && GameState.currentLevel == 0);
        if (level > 0) {
            GameState.levelEnded = true;
            waitFor("the next level is loaded", () -> GameState.currentLevel == level);
        }
        frames(2);
        GameState.midlet.resetSpritesOfType(8);
        player().life = 120;
        frames(2);
    }

    static Sprite player() {
        return GameState.world.playerUnits[0];
    }

    static int worldX(Sprite s) {
        return (s.pos[0] >> 4) + GameState.worldOffsetX + GameState.viewCenterX;
    }

    static int worldY(Sprite s) {
        return (s.pos[1] >> 4) + GameState.worldOffsetY + GameState.viewCenterY;
    }

    // Moves a unit to a world position in steps that keep it in the view, so that the camera follows
    static void put(Sprite s, int x, int y) throws Exception {
        int level = GameState.currentLevel;
        for (int i = 0; i < 40 && worldX(s) != x && GameState.currentLevel == level; i++) {
            int step = Math.max(-60, Math.min(60, x - worldX(s)));
            s.pos[0] += step << 4;
            s.pos[1] = y - GameState.worldOffsetY - GameState.viewCenterY << 4;
            frames(2);
        }
    }

    static Sprite find(int type) {
        for (int i = 0; i < GameState.enemySlots; i++) {
            if (GameState.world.enemyUnits[i].state != 0 && GameState.world.enemyUnits[i].typeIndex == type) {
                return GameState.world.enemyUnits[i];
            }
        }
        return null;
    }
}
