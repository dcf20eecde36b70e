/*
 * Boots the game on the first startApp call. It reads a fixed-order header of engine settings from
 * /data/game.a2s into GameState, then builds the canvas and starts it on its own thread. A
 * startApp call after pauseApp only resumes the canvas. Subclasses override the empty hooks and
 * call the helper methods, which read and write GameState fields and the player and enemy unit
 * arrays in GameState.world.
 */
package game.engine;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMidlet extends MIDlet {

    String[] creditLines={"--------------------\n","CREDITS:\n","(C)2005 Example Studio\n","Game Powered By the [Demo Core]\n","- Engine Design:               Jordan Doe\n","- Engine Programming:          Jordan Doe\n","- Engine Presentation Design:  Casey Doe\n","--------------------\n"};
    GameCanvas gameCanvas;
    Display display;
    Thread gameThread;
    boolean paused=false;
    int index;

    public void startApp() {
        // Set on every start, so GameState.midlet points at the running instance.
        GameState.midlet=this;
        // paused becomes true only in pauseApp, so this branch runs on the first start and builds
        // everything.
        if (!paused) {
            GameState.resources=new ResourceIndex();
            // Runs before the header is read, so the subclass hook sees GameState before any
            // header value is stored.
            onInit();
            try {
                LimitedStream input=new LimitedStream("/data/game.a2s");
                // The order of these reads is the file format, so inserting or moving one read
                // shifts every later field. Values above 127 turn negative through the byte cast.
                GameState.frameRate=(byte)input.read();
                GameState.playerSlots=(byte)input.read();
                GameState.enemySlots=(byte)input.read();
                GameState.unitTypeCount=(byte)input.read();
                GameState.triggerCount=(byte)input.read();
                GameState.frameSetCount=(byte)input.read();
                GameState.cameraMargins[0]=(byte)input.read();
                GameState.cameraMargins[1]=(byte)input.read();
                GameState.cameraMargins[2]=(byte)input.read();
                GameState.cameraMargins[3]=(byte)input.read();
                
                // two bytes each, big-endian, read as unsigned
                short hi,lo;
                hi=(byte)input.read();
                lo=(byte)input.read();
                // read() gives 0 to 255, but the byte cast turns 240 into -16, and adding 256
                // restores 240. Bytes 1 and 240 therefore give (1<<8)+240 = 496.
                if (hi<0) hi+=256;
                if (lo<0) lo+=256;
                GameState.viewWidth=(short)((hi<<8)+lo);
                hi=(byte)input.read();
                lo=(byte)input.read();
                if (hi<0) hi+=256;
                if (lo<0) lo+=256;
                GameState.viewHeight=(short)((hi<<8)+lo);
                // Half the view size: a width of 176 gives a center of 88.
                GameState.viewCenterX=(short)(GameState.viewWidth>>1);
                GameState.viewCenterY=(short)(GameState.viewHeight>>1);
                
                GameState.playerSpeed=(byte)input.read();
                GameState.jumpPower=(byte)input.read();
                GameState.gravity=(byte)input.read();
                GameState.maxFallSpeed=(byte)input.read();
                GameState.upKeyMode=(byte)input.read();
                GameState.downKeyMode=(byte)input.read();
                GameState.sideKeyMode=(byte)input.read();
                GameState.volume=(byte)input.read();
                GameState.doorMode=(byte)input.read();
                GameState.dropMode=(byte)input.read();
                input.close();
            } catch (Exception e) {}
            // Only a non-zero first margin turns on camera following; the other three margins do
            // not affect this flag.
            if (GameState.cameraMargins[0]!=0) {
                GameState.cameraFollows=true;
            }
            display=Display.getDisplay(this);
            gameCanvas=new GameCanvas(display);
            display.setCurrent(gameCanvas);
            // The canvas receives the midlet and then its thread before the thread starts, so both
            // are set before its run method begins.
            gameCanvas.setMidlet(this);
            gameThread=new Thread(gameCanvas);
            gameCanvas.setThread(gameThread);
            gameThread.setPriority(Thread.MAX_PRIORITY);
            gameThread.start();
        } else {
            // On resume the existing canvas is reused, and the already running thread is not
            // restarted.
            gameCanvas.resume();
            paused=false;
        }
    }

    public void pauseApp() {
        gameCanvas.pause();
        paused=true;
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Only raises the exit flag; stopping depends on whatever polls GameState.exitRequested.
        GameState.exitRequested=true;
    }

    public void clearKeyFlags() {
        // Clears flags 0 to 15.
        for (index=0; index<16; index++) {
            GameState.gameFlags[index]=false;
        }
    }

    public void setKeyFlag(int key) {
        GameState.gameFlags[key]=true;
    }

    public void clearKeyFlag(int key) {
        GameState.gameFlags[key]=false;
    }

    public boolean isKeyFlagged(int key) {
        return GameState.gameFlags[key];
    }

    public void spawnSprite(int type, int script, int x, int y, int direction, int speed) {
        // Arguments are narrowed, so out-of-range values wrap: a speed of 200 becomes -56 as a
        // byte. The first player unit is passed as the last argument.
        GameState.world.spawnUnit((byte)type, (byte)script, (short)x, (short)y, (byte)direction, (byte)speed, GameState.world.playerUnits[0]);
    }

    public void resetSpritesOfType(int type) {
        // Zeroes state on each player and enemy unit whose typeIndex matches, scanning only the
        // first playerSlots and enemySlots entries.
        for (index=0; index<GameState.playerSlots; index++) {
            if (GameState.world.playerUnits[index].typeIndex==type) {
                GameState.world.playerUnits[index].state=0;
            }
        }
        for (index=0; index<GameState.enemySlots; index++) {
            if (GameState.world.enemyUnits[index].typeIndex==type) {
                GameState.world.enemyUnits[index].state=0;
            }
        }
    }

    public void resetAllCounters() {
        for (index=0; index<GameState.playerSlots; index++) {
            GameState.world.playerUnits[index].state=0;
        }
        for (index=0; index<GameState.enemySlots; index++) {
            GameState.world.enemyUnits[index].state=0;
        }
    }

    public void resetItems() {
        // Unlike resetAllCounters, this touches enemy units only.
        for (index=0; index<GameState.enemySlots; index++) {
            GameState.world.enemyUnits[index].state=0;
        }
    }

    public void restoreState(int state) {
        // Opens text box number state through the canvas's TextBox, which also resets that box's
        // scroll and timer.
        gameCanvas.textBox.selectBox(state);
    }

    public int getLevel() {
        return GameState.currentLevel;
    }

    public void setStage(int level) {
        GameState.titleCountdown=level;
    }

    public int getMode() {
        return GameState.score;
    }

    public void setMode(int mode) {
        GameState.score=mode;
    }

    public void requestRedraw() {
        GameState.levelEnded=true;
    }

    public int getScreenHeight() {
        return GameState.viewHeight;
    }

    public int getScreenWidth() {
        return GameState.viewWidth;
    }

    public int getNoneId() {
        return -1;
    }

    /**
     * No-op defaults; a subclass overrides the ones it needs.
     */
    public void onInit() {}
    public void onStart() {}
    public void onStop() {}
    public void paintEntity(Graphics g, Sprite entity) {}
    public void onTouch(int x, int y) {}

    public boolean canHandleKey(int key) {
        // By default every key is accepted.
        return true;
    }

    public void paintOverlay(Graphics g) {
        // The default overlay only draws the fade from CollisionMap.
        CollisionMap.drawFade(g);
    }

    public int getPaintLayer(Sprite entity, Graphics g) {
        // Returns -1 for every entity unless overridden.
        return -1;
    }

    public void onEntityAdded(Sprite entity) {}
    public void onEntityRemoved(Sprite entity) {}
    public int getEntityState(Sprite entity, int newState, boolean created) { return 0; }
    public void onEntityUpdate(Sprite entity) {}
    public void onEntityHit(Sprite entity, boolean fromEnemy) {}
    public void onEntityDeath(Sprite entity) {}
    public void onEntityCollide(Sprite entityA, Sprite entityB) {}
    public void onEntityLand(Sprite entity) {}
    public void onEntityInteract(Sprite entityA, Sprite entityB) {}
    public void onEntityAnimate(Sprite entity) {}
}
