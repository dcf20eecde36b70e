/*
 * Keeps one GlyphSet per frame set, indexed like GameState.world.frameSets, and registers itself
 * as GameState.images when built. loadForLevel makes two passes so that sets whose levelMask lacks
 * every bit of GameState.levelBit are released before the current level's sets are loaded.
 */
package game.engine;

public class EntityManager {

    /**
     * Sized from GameState.frameSetCount at creation, so that count must already be read from the
     * game data.
     */
    GlyphSet[] slots=new GlyphSet[GameState.frameSetCount];
    int index;

    public EntityManager() {
        GameState.images=this;
        for (index=0; index<GameState.frameSetCount; index++) {
            slots[index]=new GlyphSet();
        }
    }

    public void releaseAll() {
        for (index=0; index<GameState.frameSetCount; index++) {
            if (slots[index].loaded) slots[index].releaseImages();
        }
    }

    public void loadForLevel() {
        for (index=0; index<GameState.frameSetCount; index++) {
            if (GameState.world.frameSets[index]!=null && (GameState.world.frameSets[index].levelMask&GameState.levelBit)!=GameState.levelBit) {
                if (slots[index].loaded) slots[index].releaseImages();
            }
        }
        for (index=0; index<GameState.frameSetCount; index++) {
            if (GameState.world.frameSets[index]!=null && (GameState.world.frameSets[index].levelMask&GameState.levelBit)==GameState.levelBit) {
                if (!slots[index].loaded) {
                    slots[index].loadImages(index);
                }
            }
        }
    }
}
