package game.engine;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// The rules the jobs rest on, called on the running game while the pause box holds the world still.
public class EngineRulesTest {
    Sprite unit = new Sprite();

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.toLevel(0);
    }

    @Before
    public void freeze() throws Exception {
        GameState.midlet.restoreState(4);
        Phone.frames(2);
        unit.spawn((byte) 1, (byte) 0, 0, 0, (byte) 0, (byte) 0, null);
        GameState.scripts.entries[30] = GameState.scripts.new ScriptEntry();
    }

    @After
    public void thaw() {
        GameState.levelEnded = false;
        TextBox.selectedBox = -1;
    }

    void run(int... code) {
        byte[] bytes = new byte[code.length];
        for (int i = 0; i < code.length; i++) {
            bytes[i] = (byte) code[i];
        }
        GameState.scripts.setScript(30, bytes, bytes.length);
        unit.scriptState.reset();
        GameState.scripts.runScript(30, unit);
    }

    @Test
    public void scriptsSetAddAndLoop() {
        run(0, 0, 5, 1, 0, 3, 0, 2, 10, 1, 2, 4, 0, 4, 7, 1, 4, 1);
        assertEquals((5 << 4) + 3, unit.pos[0]);
        assertEquals(14, unit.direction);
        assertEquals(8, unit.speed);

        run(4, 11, 3, 8, 1, 0, 1, 11, 9, 1, 1, 1);
        for (int i = 0; i < 5; i++) {
            GameState.scripts.runScript(30, unit);
        }
        assertEquals((5 << 4) + 3 + 3, unit.pos[0]);
        assertEquals(1, unit.pos[1]);

        run(10, 27, 0, 8, 1, 0, 1, 11, 9, 1, 1, 1);
        GameState.scripts.runScript(30, unit);
        assertEquals(1, unit.pos[1]);
        unit.wallHit = 1;
        GameState.scripts.runScript(30, unit);
        assertEquals(2, unit.pos[1]);
    }

    @Test
    public void conditionalBlocksAndFlags() {
        unit.direction = 3;
        run(12, 2, 5, 8, 12, 2, 3, 8, 1, 0, 9, 9, 9, 1, 1, 1);
        assertEquals(0, unit.pos[0]);
        assertEquals(1, unit.pos[1]);
        run(12, 2, 3, 8, 1, 0, 2, 9, 2, 6, 9);
        assertEquals(2, unit.pos[0]);
        assertTrue(GameState.midlet.isKeyFlagged(9));
        run(12, 6, 9, 8, 3, 6, 9, 7, 18, 40, 9);
        assertFalse(GameState.midlet.isKeyFlagged(9));
        assertEquals(40, unit.jumpSpeed);
    }

    @Test
    public void scriptsTurnKillOpenBoxesAndFinish() {
        Sprite player = GameState.world.playerUnits[0];
        unit.pos[0] = player.pos[0] + (40 << 4);
        unit.pos[1] = player.pos[1] - (8 << 4);
        unit.direction = 32;
        run(1, 12, 0);
        assertEquals(33, unit.direction);
        unit.direction = 100;
        run(1, 12, 0);
        assertEquals(99, unit.direction);

        int score = GameState.midlet.getMode();
        run(6, 10, 1);
        assertEquals(0, unit.state);
        assertEquals(score + 10, GameState.midlet.getMode());
        unit.state = 1;
        run(6, 10, 0);
        assertEquals(0, unit.state);

        run(2, 26, 5, 6, 17, 0);
        assertEquals(5, TextBox.selectedBox);
        assertTrue(GameState.levelEnded);
    }

    @Test
    public void placedUnitCellsReadAsUnsignedWords() throws Exception {
        File file = new File(new File(EngineRulesTest.class.getResource("/").toURI()), "data/ac9.a2s");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 1, 0, (byte) 200, 1, (byte) 144});
        int level = GameState.currentLevel;
        FrameTable layer = new FrameTable();
        try {
            GameState.currentLevel = 9;
            layer.load();
        } finally {
            GameState.currentLevel = level;
            file.delete();
        }
        assertEquals(200, layer.cells[0][0]);
        assertEquals(400, layer.cells[0][1]);
    }

    @Test
    public void framesAnimateInEachMode() {
        TileData frames = new TileData();
        GameState.world.frameSets[9] = frames;
        unit.frameSet = 9;
        int[][] expected = {
            {0, 1, 2, 0, 1},          // loop
            {0, 1, 2, 2, 1, 0, 0, 1}, // back and forth
            {0, 1, 2, -1},            // once, then gone
            {0, 1, 2, 2, 2},          // hold
        };
        for (int mode = 1; mode <= 4; mode++) {
            frames.frameEnd[0] = 2;
            frames.frameDelay[0] = 1;
            frames.animMode[0] = (byte) mode;
            unit.state = 1;
            unit.setAnimation((byte) 0);
            for (int i = 0; i < expected[mode - 1].length; i++) {
                unit.animate();
                assertEquals("mode " + mode + " step " + i, expected[mode - 1][i], unit.state == 0 ? -1 : unit.frame);
            }
        }
        frames.frameEnd[0] = 3;
        frames.frameDelay[0] = 32;
        frames.animMode[0] = 5;
        unit.angle = 64;
        unit.animate();
        assertEquals(2, unit.frame);
        frames.animMode[0] = 6;
        unit.direction = 96;
        unit.animate();
        assertEquals(3, unit.frame);
        GameState.world.frameSets[9] = null;
    }

    @Test
    public void tilesClassifyPoints() {
        TileMap map = GameState.tileMap;
        int left = -GameState.worldOffsetX - GameState.viewCenterX;
        int top = -GameState.worldOffsetY - GameState.viewCenterY;
        assertEquals(0, map.getCollisionType(left + 40, top + 100));
        assertEquals(1, map.getCollisionType(left + 40, top + 200));
        assertEquals(1, map.getCollisionType(left - 20, top + 100));
        assertEquals(0, map.getCollisionType(left + 26 * 16 + 4, top + 9 * 16));
        assertEquals(1, map.isClimbable(left + 26 * 16 + 4, top + 9 * 16));
        assertEquals(3, map.getCollisionType(left + 20 * 16 + 4, top + 160 + 2));
        assertEquals(4, map.getCollisionType(left + 20 * 16 + 4, top + 160 + 10));
        assertEquals(0, map.getCollisionType(left + 13 * 16 + 1, top + 176 + 4));
        assertEquals(2, map.getCollisionType(left + 13 * 16 + 14, top + 176 + 4));
        assertEquals(1, map.getCollisionType(left + 13 * 16 + 15, top + 176 + 14));
    }

    @Test
    public void directionsPointAtTheTarget() {
        DirectionTable table = GameState.trig;
        assertEquals(0, table.directionIndex(0, 100, 0, 0));
        assertEquals(31, table.directionIndex(100, 0, 0, 0));
        assertEquals(63, table.directionIndex(0, 0, 0, 100));
        assertEquals(95, table.directionIndex(0, 0, 100, 0));
        assertEquals(79, table.directionIndex(0, 0, 100, 100));
    }

    @Test
    public void unitsHurtEachOtherAndScore() {
        World world = GameState.world;
        Sprite other = new Sprite();
        unit.spawn((byte) 1, (byte) 0, 0, 0, (byte) 0, (byte) 0, null);
        other.spawn((byte) 1, (byte) 0, 0, 0, (byte) 0, (byte) 0, null);
        world.resolveCollision(unit, other);
        assertEquals(2, unit.life);
        assertEquals(2, other.life);

        Sprite shot = new Sprite();
        shot.spawn((byte) 3, (byte) 4, 0, 0, (byte) 0, (byte) 0, null);
        int score = GameState.midlet.getMode();
        world.resolveCollision(shot, other);
        assertEquals(0, shot.state);
        assertEquals(0, other.state);
        assertEquals(score + 10, GameState.midlet.getMode());

        Sprite pickup = new Sprite();
        pickup.spawn((byte) 5, (byte) 7, 0, 0, (byte) 0, (byte) 0, null);
        world.resolveCollision(unit, pickup);
        assertEquals(0, pickup.state);
        assertEquals(score + 60, GameState.midlet.getMode());

        Sprite platform = new Sprite();
        platform.spawn((byte) 4, (byte) 8, 0, 0, (byte) 0, (byte) 0, null);
        unit.pos[1] = 5 << 4;
        unit.fallSpeed = 8;
        world.resolveCollision(unit, platform);
        assertEquals(0, unit.pos[1]);
        assertEquals(0, unit.fallSpeed);
        assertEquals(2, unit.life);
    }
}
