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
        GameState.events=this;
        if (!paused) {
            GameState.effects=new ResourceIndex();
            onInit();
            try {
                LimitedStream input=new LimitedStream("/data/game.a2s");
                GameState.frameTime=(byte)input.read();
                GameState.mapHeight=(byte)input.read();
                GameState.mapDepth=(byte)input.read();
                GameState.rowLength=(byte)input.read();
                GameState.rowCount=(byte)input.read();
                GameState.tilesPerRow=(byte)input.read();
                GameState.directionDeltas[0]=(byte)input.read();
                GameState.directionDeltas[1]=(byte)input.read();
                GameState.directionDeltas[2]=(byte)input.read();
                GameState.directionDeltas[3]=(byte)input.read();
                
                // two bytes each, big-endian, read as unsigned
                short hi,lo;
                hi=(short)((byte)input.read());
                lo=(short)((byte)input.read());
                if (hi<0) hi+=256;
                if (lo<0) lo+=256;
                GameState.viewWidth=(short)((hi<<8)+lo);
                hi=(short)((byte)input.read());
                lo=(short)((byte)input.read());
                if (hi<0) hi+=256;
                if (lo<0) lo+=256;
                GameState.viewHeight=(short)((hi<<8)+lo);
                GameState.cameraX=(short)(GameState.viewWidth>>1);
                GameState.cameraY=(short)(GameState.viewHeight>>1);
                
                GameState.configValue=(short)((byte)input.read());
                GameState.maxHealth=(byte)input.read();
                GameState.timeStep=(byte)input.read();
                GameState.maxTimer=(byte)input.read();
                GameState.speedFactor=(byte)input.read();
                GameState.phase=(byte)input.read();
                GameState.playerTeam=(byte)input.read();
                GameState.volume=(byte)input.read();
                GameState.subMode=(byte)input.read();
                GameState.mode=(byte)input.read();
                input.close();
            } catch (Exception e) {}
            if (GameState.directionDeltas[0]!=0) {
                GameState.running=true;
            }
            display=Display.getDisplay(this);
            gameCanvas=new GameCanvas(display);
            display.setCurrent(gameCanvas);
            gameCanvas.setMidlet(this);
            gameThread=new Thread(gameCanvas);
            gameCanvas.setThread(gameThread);
            gameThread.setPriority(Thread.MAX_PRIORITY);
            gameThread.start();
        } else {
            gameCanvas.resume();
            paused=false;
        }
    }

    public void pauseApp() {
        gameCanvas.pause();
        paused=true;
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameState.gameStarted=true;
    }

    public void clearKeyFlags() {
        for (index=0; index<16; index++) {
            GameState.keyStates[index]=false;
        }
    }

    public void setKeyFlag(int key) {
        GameState.keyStates[key]=true;
    }

    public void clearKeyFlag(int key) {
        GameState.keyStates[key]=false;
    }

    public boolean isKeyFlagged(int key) {
        return GameState.keyStates[key];
    }

    public void spawnSprite(int type, int info, int x, int y, int team, int state) {
        GameState.world.spawnUnit((byte)type, (byte)info, (short)x, (short)y, (byte)team, (byte)state, GameState.world.playerUnits[0]);
    }

    public void resetSpritesOfType(int type) {
        for (index=0; index<GameState.mapHeight; index++) {
            if (GameState.world.playerUnits[index].typeIndex==type) {
                GameState.world.playerUnits[index].state=0;
            }
        }
        for (index=0; index<GameState.mapDepth; index++) {
            if (GameState.world.enemyUnits[index].typeIndex==type) {
                GameState.world.enemyUnits[index].state=0;
            }
        }
    }

    public void resetAllCounters() {
        for (index=0; index<GameState.mapHeight; index++) {
            GameState.world.playerUnits[index].state=0;
        }
        for (index=0; index<GameState.mapDepth; index++) {
            GameState.world.enemyUnits[index].state=0;
        }
    }

    public void resetItems() {
        for (index=0; index<GameState.mapDepth; index++) {
            GameState.world.enemyUnits[index].state=0;
        }
    }

    public void restoreState(int state) {
        gameCanvas.frameTimer.selectBox(state);
    }

    public int getLevel() {
        return GameState.scoreValue;
    }

    public void setStage(int level) {
        GameState.lastKey=level;
    }

    public int getMode() {
        return GameState.energy;
    }

    public void setMode(int mode) {
        GameState.energy=mode;
    }

    public void requestRedraw() {
        GameState.paused=true;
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

    public void onInit() {}
    public void onStart() {}
    public void onStop() {}
    public void paintEntity(Graphics g, Sprite entity) {}
    public void onTouch(int x, int y) {}

    public boolean canHandleKey(int key) {
        return true;
    }

    public void paintOverlay(Graphics g) {
        CollisionMap.drawFade(g);
    }

    public int getPaintLayer(Sprite entity, Graphics g) {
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
