package game.engine;

// The sample game's MIDlet: the levels in order, then back to the title.
public class Main extends GameMidlet {
    static final int LEVELS = 2;

    public int getNoneId() {
        if (getLevel() + 1 < LEVELS) {
            return getLevel() + 1;
        }
        setStage(1);
        return -1;
    }

    public void onEntityLand(Sprite entity) {
        setStage((int) GameState.frameRate);
    }
}
