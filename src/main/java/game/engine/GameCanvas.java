/*
 * Drives the game on a full-screen MIDP canvas: a game thread runs run(), which on each pass turns
 * raw key state into one-frame press flags, advances either the title screen or the level world,
 * handles level load and unload, then requests a repaint and waits for it. Key callbacks only set
 * the held-key booleans in GameState, and updateKeys reads them on the game thread. paint and run
 * take turns through framePainted: run clears it before repainting and does no work until paint
 * sets it again, and paint paces frames through frameDelay.
 */
package game.engine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * run() holds the game loop for a game thread; setThread only stores that thread, and the
 * constructor makes the instance GameState.canvas.
 */
class GameCanvas extends Canvas implements Runnable {

    // ── World state ──────────────────────────────────────────────────
    World world = new World();
    /**
     * The subsystems are built in field order before the constructor body runs, so World exists,
     * and has set GameState.world, before these.
     */
    TileMap tileMap = new TileMap();
    DirectionTable directions = new DirectionTable();
    ScriptRunner scripts = new ScriptRunner();
    EntityManager images = new EntityManager();
    PlayerController playerControl = new PlayerController();
    Title title = new Title();
    TextBox textBox = new TextBox();
    /**
     * True until the first paint; that paint only clears the screen through beginFrame and draws
     * no game content.
     */
    boolean firstFrame = true;
    /**
     * Handshake with run: it is cleared before each repaint request and set at the end of paint,
     * and the loop does no work while it is false.
     */
    boolean framePainted = true;
    /**
     * Volatile so the game loop sees changes made by whichever thread calls pause or resume.
     */
    volatile boolean paused = false;
    long lastFrameTime = 0;
    long frameStartTime = 0;
    Display display;
    Thread gameThread;
    GameMidlet midlet;
    /**
     * 0 shows the title and 1 runs a level; both run and paint branch on it.
     */
    int mode = 0;
    Image loadingImage;

    // ── Screen dimensions ────────────────────────────────────────────
    int canvasWidth, canvasHeight;   // device screen size, clamped to the view size
    /**
     * Filled by beginFrame; when centered they describe the view rectangle after translation.
     */
    int clipX, clipY, clipWidth, clipHeight;

    // ── Centering offsets ────────────────────────────────────────────
    int offsetX, offsetY;
    /**
     * Set when the screen is larger than the view on either axis; every paint then translates by
     * offsetX and offsetY and clips to the view.
     */
    boolean centered = false;

    // ── Loading bar ──────────────────────────────────────────────────
    int barY = 0;

    // ── Held-frame counters; 0 means the key was not held last frame ─
    int upHeld        = 0;
    int downHeld      = 0;
    int leftHeld      = 0;
    int rightHeld     = 0;
    int fireHeld      = 0;
    int softLeftHeld  = 0;
    int softRightHeld = 0;

    // ── Constructor ──────────────────────────────────────────────────

    public GameCanvas(Display display) {
        // Full-screen mode is set before getWidth and getHeight are read, so the sizes include the
        // area that mode frees up.
        setFullScreenMode(true);
        GameState.canvas = this;
        this.display = display;
        this.display.setCurrent(this);

        canvasWidth  = getWidth();
        canvasHeight = getHeight();

        // Example: a 240-pixel-wide screen with a 176-pixel view gives offsetX = 32 and
        // canvasWidth = 176; a narrower screen keeps offsetX at 0 and keeps its own width.
        if (canvasWidth > GameState.viewWidth) {
            offsetX = (canvasWidth - GameState.viewWidth) / 2;
            centered = true;
            canvasWidth = GameState.viewWidth;
        }
        if (canvasHeight > GameState.viewHeight) {
            offsetY = (canvasHeight - GameState.viewHeight) / 2;
            centered = true;
            canvasHeight = GameState.viewHeight;
        }

        // Puts the top of the loading bar 8 pixels above the vertical middle; with a 208-pixel
        // view, 104 - 8 = 96, and the 10-pixel bar covers rows 96 to 105.
        barY = (GameState.viewHeight >> 1) - 8;

        // If loading fails, the error is ignored and loadingImage stays null.
        try { loadingImage = ImageLoader.createImage("/pres/hg.png"); }
        catch (Exception e) {}
    }

    // ── Key handling ─────────────────────────────────────────────────

    public void updateKeys() {
        // Clear all one-frame flags first
        GameState.upPressed        = false;
        GameState.downPressed      = false;
        GameState.leftPressed      = false;
        GameState.rightPressed     = false;
        GameState.firePressed      = false;
        GameState.softLeftPressed  = false;
        GameState.softRightPressed = false;

        // Edge detection: a Pressed flag is true only on the frame where its counter is still 0,
        // which is the first frame the key is seen held. Holding up for three frames gives
        // upPressed true, false, false while upHeld goes 1, 2, 3; a release resets the counter, so
        // the next hold counts as a new press. Every key below follows the same pattern.
        if (GameState.keyUp) {
            if (upHeld == 0) GameState.upPressed = true;
            upHeld++;
        } else {
            upHeld = 0;
        }

        if (GameState.keyDown) {
            if (downHeld == 0) GameState.downPressed = true;
            downHeld++;
        } else {
            downHeld = 0;
        }

        if (GameState.keyLeft) {
            if (leftHeld == 0) GameState.leftPressed = true;
            leftHeld++;
        } else {
            leftHeld = 0;
        }

        if (GameState.keyRight) {
            if (rightHeld == 0) GameState.rightPressed = true;
            rightHeld++;
        } else {
            rightHeld = 0;
        }

        if (GameState.keyFire) {
            if (fireHeld == 0) GameState.firePressed = true;
            fireHeld++;
        } else {
            fireHeld = 0;
        }

        if (GameState.keySoftLeft) {
            if (softLeftHeld == 0) GameState.softLeftPressed = true;
            softLeftHeld++;
        } else {
            softLeftHeld = 0;
        }

        if (GameState.keySoftRight) {
            if (softRightHeld == 0) GameState.softRightPressed = true;
            softRightHeld++;
        } else {
            softRightHeld = 0;
        }
    }

    // ── Canvas key event overrides ────────────────────────────────────

    public void keyPressed(int keyCode) {
        // These handlers only record which keys are held; press detection happens later in
        // updateKeys on the game thread.
        try {
            // getGameAction maps device keys to UP, DOWN and the other actions; 0 means the key
            // has no game action, so the number keys 2, 4, 5, 6 and 8 and the codes -6 and -7 are
            // matched directly.
            switch (getGameAction(keyCode)) {
                case 0:
                    // no game action: fall back to the number keys
                    switch (keyCode) {
                        case KEY_NUM2:
                            GameState.keyUp = true;
                            break;
                        case KEY_NUM4:
                            GameState.keyLeft = true;
                            break;
                        case KEY_NUM5:
                            GameState.keyFire = true;
                            break;
                        case KEY_NUM6:
                            GameState.keyRight = true;
                            break;
                        case KEY_NUM8:
                            GameState.keyDown = true;
                            break;
                        case -7:
                            GameState.keySoftRight = true;
                            break;
                        case -6:
                            GameState.keySoftLeft = true;
                            break;
                    }
                    break;
                case UP:
                    GameState.keyUp = true;
                    break;
                case LEFT:
                    GameState.keyLeft = true;
                    break;
                case RIGHT:
                    GameState.keyRight = true;
                    break;
                case DOWN:
                    GameState.keyDown = true;
                    break;
                case FIRE:
                    GameState.keyFire = true;
                    break;
            }
        } catch (Exception e) {
            // soft keys
            switch (keyCode) {
                // Reached if getGameAction throws, which it may for codes it does not map; only -7
                // (soft right) and -6 (soft left) are still handled.
                case -7:
                    GameState.keySoftRight = true;
                    break;
                case -6:
                    GameState.keySoftLeft = true;
                    break;
            }
        }
    }

    /**
     * Mirror of keyPressed with the same mapping; it clears the held flag, so updateKeys resets
     * that key's counter on its next pass.
     */
    public void keyReleased(int keyCode) {
        try {
            switch (getGameAction(keyCode)) {
                case 0:
                    switch (keyCode) {
                        case KEY_NUM2:
                            GameState.keyUp = false;
                            break;
                        case KEY_NUM4:
                            GameState.keyLeft = false;
                            break;
                        case KEY_NUM5:
                            GameState.keyFire = false;
                            break;
                        case KEY_NUM6:
                            GameState.keyRight = false;
                            break;
                        case KEY_NUM8:
                            GameState.keyDown = false;
                            break;
                        case -7:
                            GameState.keySoftRight = false;
                            break;
                        case -6:
                            GameState.keySoftLeft = false;
                            break;
                    }
                    break;
                case UP:
                    GameState.keyUp = false;
                    break;
                case LEFT:
                    GameState.keyLeft = false;
                    break;
                case RIGHT:
                    GameState.keyRight = false;
                    break;
                case DOWN:
                    GameState.keyDown = false;
                    break;
                case FIRE:
                    GameState.keyFire = false;
                    break;
            }
        } catch (Exception e) {
            switch (keyCode) {
                case -7:
                    GameState.keySoftRight = false;
                    break;
                case -6:
                    GameState.keySoftLeft = false;
                    break;
            }
        }
    }

    // ── Game lifecycle ────────────────────────────────────────────────

    public void requestExit() {
        // Only sets a flag; run leaves its loop at the next check and then takes the canvas off
        // the display and destroys the midlet.
        GameState.exitRequested = true;
    }

    public void setMidlet(GameMidlet midlet) {
        this.midlet = midlet;
    }

    public void setThread(Thread gameThread) {
        this.gameThread = gameThread;
    }

    // ── Per-frame flag toggle ─────────────────────────────────────────

    public void toggleBlink() {
        // Called once per painted frame, so blinkColor alternates between 0 and highlightColor on
        // each frame; if highlightColor is 0, it stays 0.
        if (GameState.blinkColor == GameState.highlightColor) {
            GameState.blinkColor = 0;
        } else {
            GameState.blinkColor = GameState.highlightColor;
        }
    }

    // ── Frame timing ──────────────────────────────────────────────────

    public void beginFrame(Graphics graphics) {
        // Runs only on the first paint. The clip area is filled with black before translating, so
        // the border around a centered view is cleared; afterwards the clip fields hold the view
        // rectangle.
        if (centered) {
            clipX      = graphics.getClipX();
            clipY      = graphics.getClipY();
            clipWidth  = graphics.getClipWidth();
            clipHeight = graphics.getClipHeight();
            graphics.setColor(0);
            graphics.fillRect(0, 0, clipWidth, clipHeight);
            graphics.translate(offsetX, offsetY);
            graphics.setClip(0, 0, GameState.viewWidth, GameState.viewHeight);
            clipX = 0; clipY = 0;
            clipWidth  = GameState.viewWidth;
            clipHeight = GameState.viewHeight;
        } else {
            clipX      = graphics.getClipX();
            clipY      = graphics.getClipY();
            clipWidth  = graphics.getClipWidth();
            clipHeight = graphics.getClipHeight();
            graphics.setColor(0);
            graphics.fillRect(0, 0, clipWidth, clipHeight);
        }
        // Clearing firstFrame sends later paints down the normal path; frameStartTime starts the
        // timing of the first frame.
        firstFrame     = false;
        frameStartTime = System.currentTimeMillis();
        framePainted   = true;
    }

    public void frameDelay() {
        lastFrameTime = System.currentTimeMillis();
        long elapsed = lastFrameTime - frameStartTime;
        // The frame budget is 1000 / frameRate milliseconds, so frameRate must be above zero. With
        // frameRate 20 the budget is 50 ms, and if 30 ms have passed since frameStartTime the
        // thread sleeps 20 ms. A negative elapsed time, from a clock that went back, skips the
        // sleep.
        if (elapsed < 1000L / GameState.frameRate && elapsed >= 0L) {
            try { Thread.sleep(1000L / GameState.frameRate - elapsed); } catch (Exception e) {}
            lastFrameTime = System.currentTimeMillis();
        }
        lastFrameTime = System.currentTimeMillis();
        // The next frame is timed from here, after any sleep, so time spent sleeping is not
        // counted against it.
        frameStartTime = lastFrameTime;
    }

    // ── Main draw method ──────────────────────────────────────────────

    protected void paint(Graphics graphics) {
        // A paint that arrives while paused does not set framePainted, which is why resume sets it
        // instead.
        if (paused) return;
        if (firstFrame) {
            beginFrame(graphics);
        } else {
            // The translation and clip are applied again on each paint; beginFrame applies them
            // only on the first.
            if (centered) {
                graphics.translate(offsetX, offsetY);
                graphics.setClip(0, 0, GameState.viewWidth, GameState.viewHeight);
            }
            toggleBlink();
            // The pacing sleep happens during paint, and run waits for it through serviceRepaints
            // and framePainted.
            frameDelay();
            if (!GameState.loading) {
                if (mode == 1) {
                    // in-game
                    tileMap.draw(graphics);
                    world.drawUnits(graphics);
                    GameState.midlet.paintOverlay(graphics);
                    GameState.midlet.paintEntity(graphics, GameState.world.playerUnits[0]);
                } else if (mode == 0) {
                    title.draw(graphics);
                }
                textBox.drawBoxOrSelected(graphics, -1);
            } else {
                // Loading screen
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, GameState.viewWidth, GameState.viewHeight);
                // Five bands, each one pixel further in at top and bottom and one step brighter,
                // shade the 10-pixel bar; the image is centered 12 pixels above the bar.
                graphics.setColor(0x008000);
                graphics.fillRect(0, barY, GameState.viewWidth, 10);
                graphics.setColor(0x00A000);
                graphics.fillRect(0, barY + 1, GameState.viewWidth, 8);
                graphics.setColor(0x00C400);
                graphics.fillRect(0, barY + 2, GameState.viewWidth, 6);
                graphics.setColor(0x00E000);
                graphics.fillRect(0, barY + 3, GameState.viewWidth, 4);
                graphics.setColor(0x00FF00);
                graphics.fillRect(0, barY + 4, GameState.viewWidth, 2);
                graphics.drawImage(loadingImage, GameState.viewWidth >> 1, barY - 12,
                    Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Tells run the frame has been shown, so it may start the next update.
        framePainted = true;
    }

    // ── Game loop ─────────────────────────────────────────────────────

    public void run() {
        // Waits 800 ms before the first update; framePainted is then forced true, so the loop
        // starts without waiting for a paint.
        try { Thread.sleep(800L); } catch (Exception e) {}
        framePainted = true;

        while (!GameState.exitRequested) {
            // These skips do no work and only re-check, so the loop advances only after paint has
            // marked the last frame as shown.
            if (paused) continue;
            if (!framePainted) continue;

            updateKeys();

            if (mode == 1) {
                // GAME mode
                if (GameState.softLeftPressed && TextBox.selectedBox == -1) {
                    GameState.softLeftPressed = false;
                    GameState.firePressed = false;
                    textBox.selectBox(4);
                }
                // updateSelected returns 1 while a box stays open; for as long as that holds the
                // world is frozen, with camera and units not updated, and the level and countdown
                // logic below is skipped as well.
                if (textBox.updateSelected(-1) == 1) {
                    GameState.textBoxOpen = true;
                } else {
                    GameState.textBoxOpen = false;
                }
                if (!GameState.textBoxOpen) {
                    world.updateCamera();
                    world.updateUnits();
                    world.placedUnits.reset();
                }
            } else if (mode == 0) {
                // TITLE mode
                if (GameState.softLeftPressed) {
                    // On the title screen, soft-left counts as fire.
                    GameState.firePressed = true;
                }
                if (title.isFinished()) {
                    // Level -1 together with levelEnded asks the block below to choose a level
                    // through getNoneId.
                    GameState.currentLevel = -1;
                    GameState.levelEnded = true;
                }
            }

            if (!GameState.textBoxOpen) {
                if (GameState.levelEnded) {
                    // getNoneId chooses the next level; -1 means none, so onStart is called and
                    // the title keeps running, while any other value is loaded.
                    GameState.currentLevel = GameState.midlet.getNoneId();
                    if (GameState.currentLevel == -1) {
                        GameState.midlet.onStart();
                        GameState.levelEnded = false;
                    } else {
                        // loading is set and a repaint is forced with serviceRepaints before
                        // loadLevel, so the loading bar is on screen during the blocking load;
                        // framePainted is cleared so that paint sets it again.
                        GameState.loading = true;
                        framePainted = false;
                        repaint();
                        serviceRepaints();
                        GameState.world.loadLevel();
                        mode = 1;
                        GameState.loading = false;
                        GameState.levelEnded = false;
                    }
                }

                // Counts down once per unfrozen frame while it is 0 or more. Starting from 2 it
                // goes to 1, then to 0, which calls onStop, then to -1, which unloads the level
                // and returns to the title with no box selected. Set to 0, it goes straight to -1
                // and skips onStop.
                if (GameState.titleCountdown >= 0) {
                    GameState.titleCountdown--;
                    if (GameState.titleCountdown == 0) {
                        GameState.midlet.onStop();
                    }
                    if (GameState.titleCountdown < 0) {
                        GameState.world.unloadLevel();
                        title.reset();
                        GameState.loading = false;
                        mode = 0;
                        TextBox.selectedBox = -1;
                    }
                }
            }

            // Clears the handshake, requests a paint and blocks until pending paints are served.
            framePainted = false;
            repaint();
            serviceRepaints();
        }

        try {
            // Runs once exitRequested ends the loop: the canvas is taken off the display, a
            // collection is requested and the midlet is told it is destroyed, with any failure
            // ignored.
            display.setCurrent(null);
            collectGarbage();
            midlet.notifyDestroyed();
        } catch (Exception e) {}
    }

    // ── Pause / Resume ────────────────────────────────────────────────

    public void resume() {
        // framePainted is set so the loop does not wait for a paint that was skipped while paused.
        framePainted = true;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void collectGarbage() {
        System.gc();
    }
}
