package game.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Random;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static game.engine.Phone.*;
import static org.junit.Assert.*;

// One test a job, through the sample game running on the phone.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void j01_phoneStartsTheMidletOnTheTitle() {
        assertEquals(176, GameState.viewWidth);
        assertEquals(20, GameState.playerSpeed);
        assertEquals(0, canvas().mode);
        assertNotNull(canvas().title.image);
        assertNotNull(canvas().loadingImage);
    }

    @Test
    public void j02_fireOrLeftSoftKeyLoadsLevelZero() throws Exception {
        for (int k : new int[] {key(Canvas.FIRE), SOFT_LEFT}) {
            toTitle();
            press(k);
            waitFor("level 0 is played", () -> canvas().mode == 1);
            assertEquals(0, GameState.currentLevel);
            assertEquals(48, GameState.tileMap.mapCols);
            assertTrue(GameState.images.slots[8].loaded);
            assertEquals(1, player().state);
            assertNotNull(find(8));
            assertNull(canvas().title.image);
        }
    }

    @Test
    public void j03_playerWalksJumpsDropsAndTheCameraFollows() throws Exception {
        toLevel(0);
        put(player(), 120, 190);
        int x = worldX(player());
        hold(key(Canvas.RIGHT), 10);
        assertTrue(worldX(player()) > x + 5);
        assertTrue(player().pos[0] >> 4 <= GameState.cameraMargins[1] + 2);
        assertTrue(GameState.worldOffsetX > 0);
        x = worldX(player());
        hold(key(Canvas.LEFT), 10);
        assertTrue(worldX(player()) < x - 5);
        canvas().keyPressed(key(Canvas.UP));
        waitFor("the player jumps", () -> worldY(player()) < 180);
        canvas().keyReleased(key(Canvas.UP));
        waitFor("the player lands", () -> worldY(player()) >= 190 && player().fallSpeed == 0);
        canvas().keyPressed(key(Canvas.DOWN));
        waitFor("the player crouches", () -> PlayerController.crouching);
        canvas().keyReleased(key(Canvas.DOWN));
        put(player(), 344, 140);
        waitFor("the player lands on the platform", () -> worldY(player()) == 159 && player().fallSpeed == 0);
        press(key(Canvas.DOWN));
        waitFor("the player drops through", () -> worldY(player()) >= 190);
        put(player(), 700, 190);
        assertEquals(48 * 16 - 176 - 16, GameState.worldOffsetX);

        GameState.upKeyMode = 1;
        GameState.downKeyMode = 1;
        GameState.world.unitTypes[0].flags = 0;
        try {
            put(player(), 700, 150);
            int y = worldY(player());
            hold(key(Canvas.UP), 5);
            assertTrue(worldY(player()) < y - 3);
            y = worldY(player());
            hold(key(Canvas.DOWN), 5);
            assertTrue(worldY(player()) > y + 3);
        } finally {
            GameState.upKeyMode = 2;
            GameState.downKeyMode = 2;
            GameState.world.unitTypes[0].flags = 2;
        }
    }

    @Test
    public void j04_tilesStopCarryAndHurtUnits() throws Exception {
        toLevel(0);
        put(player(), 30, 190);
        hold(key(Canvas.LEFT), 20);
        assertTrue(worldX(player()) >= 16);
        put(player(), 195, 190);
        canvas().keyPressed(key(Canvas.RIGHT));
        waitFor("the slope carries the player up", () -> worldY(player()) == 175);
        canvas().keyReleased(key(Canvas.RIGHT));

        put(player(), 470, 190);
        waitFor("the walker is placed", () -> find(1) != null);
        Sprite walker = find(1);
        walker.pos[0] = 440 - GameState.worldOffsetX - GameState.viewCenterX << 4;
        walker.direction = 96;
        waitFor("the walker turns at the ladder", () -> walker.direction == 32);

        GameState.midlet.spawnSprite(3, 4, (player().pos[0] >> 4) + 16, player().pos[1] >> 4, 32, 24);
        Sprite shot = find(3);
        waitFor("the shot is worn down by the wall", () -> shot.state == 0);
        assertTrue(shot.life <= 0);
    }

    @Test
    public void j05_upAtADoorTakesThePlayerToItsPair() throws Exception {
        toLevel(0);
        put(player(), 72, 190);
        press(key(Canvas.UP));
        waitFor("the player is at the other door", () -> worldX(player()) == 136 && worldY(player()) < 100);
        assertTrue(CollisionMap.fadeOffset >= 0);
        waitFor("the player stands on the ledge", () -> player().fallSpeed == 0 && worldY(player()) == 95);
        press(key(Canvas.UP));
        waitFor("the player is back", () -> worldX(player()) == 72 && worldY(player()) >= 190);
    }

    @Test
    public void j06_scriptsOpenAMessageSetAFlagAndFinishTheLevel() throws Exception {
        toTitle();
        press(key(Canvas.FIRE));
        waitFor("level 0 is played", () -> canvas().mode == 1);
        player().life = 120;
        put(player(), 120, 190);
        waitFor("the sign opens its message", () -> TextBox.selectedBox == 5);
        assertTrue(GameState.midlet.isKeyFlagged(0));
        assertNull(find(8));
        press(key(Canvas.FIRE));
        waitFor("the message closes", () -> TextBox.selectedBox == -1);
        put(player(), 690, 190);
        waitFor("the goal is placed", () -> find(6) != null);
        int score = GameState.midlet.getMode();
        put(player(), 740, 190);
        waitFor("level 1 is loaded", () -> GameState.currentLevel == 1);
        assertEquals(score + 100, GameState.midlet.getMode());
    }

    @Test
    public void j07_framesAnimate() throws Exception {
        toLevel(0);
        put(player(), 560, 190);
        waitFor("the pickup is placed", () -> find(5) != null);
        Sprite pickup = find(5);
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 40; i++) {
            seen[pickup.frame] = true;
            frames(1);
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void j08_theShooterFiresAtThePlayerAndDeathsFireTriggers() throws Exception {
        toLevel(0);
        put(player(), 590, 190);
        waitFor("a shot is fired", () -> find(3) != null);
        Sprite shot = find(3);
        assertTrue("aimed left and up-left at the player", shot.direction > 64 && shot.direction < 128);
        Sprite shooter = find(2);
        shooter.life = 0;
        shooter.onDamaged();
        assertNotNull(find(7));
    }

    @Test
    public void j09_collisionsHurtScoreAndCarry() throws Exception {
        toLevel(0);
        put(player(), 580, 150);
        waitFor("the pickup is placed", () -> find(5) != null);
        int score = GameState.midlet.getMode();
        Sprite pickup = find(5);
        put(player(), worldX(pickup), worldY(pickup) + 2);
        waitFor("the pickup is taken", () -> pickup.state == 0);
        assertEquals(score + 50, GameState.midlet.getMode());
        put(player(), 592, 150);
        waitFor("the player stands on the solid unit", () -> worldY(player()) == 160 && player().fallSpeed <= GameState.gravity);
        int life = player().life;
        put(player(), 480, 190);
        waitFor("the walker is placed", () -> find(1) != null);
        Sprite walker = find(1);
        put(player(), worldX(walker), 190);
        waitFor("the walker dies", () -> walker.state == 0);
        assertTrue(player().life < life);
    }

    @Test
    public void j10_unitsOutOfViewFreezeOrGo() throws Exception {
        toLevel(0);
        put(player(), 480, 190);
        waitFor("the walker is placed", () -> find(1) != null);
        Sprite walker = find(1);
        put(player(), 700, 190);
        waitFor("the walker is frozen", () -> walker.state == 2);
        int x = worldX(walker);
        frames(5);
        assertEquals(x, worldX(walker));
        put(player(), 420, 190);
        waitFor("the walker is back", () -> walker.state == 1);
        GameState.midlet.spawnSprite(3, 4, 0, -40, 32, 24);
        Sprite shot = find(3);
        waitFor("the shot leaves the view", () -> shot.state == 0);
        assertTrue(shot.life > 0);
    }

    @Test
    public void j11_placedUnitsAppearOnceWhenReached() throws Exception {
        toLevel(0);
        assertNull(find(1));
        put(player(), 480, 190);
        waitFor("the walker is placed", () -> find(1) != null);
        find(1).state = 0;
        put(player(), 100, 190);
        put(player(), 480, 190);
        frames(3);
        assertNull(find(1));
    }

    @Test
    public void j12_textBoxesFreezePickAndTimeOut() throws Exception {
        toLevel(0);
        press(SOFT_LEFT);
        waitFor("the pause box opens", () -> TextBox.selectedBox == 4);
        int x = worldX(player());
        hold(key(Canvas.RIGHT), 5);
        assertEquals(x, worldX(player()));
        press(key(Canvas.DOWN));
        press(key(Canvas.DOWN));
        press(key(Canvas.UP));
        assertEquals(1, TextBox.scrollPos[4]);
        press(Canvas.KEY_NUM8);
        assertEquals(2, TextBox.scrollPos[4]);
        press(Canvas.KEY_NUM2);
        assertEquals(1, TextBox.scrollPos[4]);
        press(key(Canvas.FIRE));
        waitFor("the pause box closes", () -> TextBox.selectedBox == -1);
        GameState.midlet.restoreState(5);
        assertEquals(5, TextBox.selectedBox);
        waitFor("the message closes by itself", () -> TextBox.selectedBox == -1);
    }

    @Test
    public void j13_afterTheLastLevelOrLosingThePlayerTheTitleComesBack() throws Exception {
        toLevel(1);
        assertEquals(40, GameState.tileMap.mapCols);
        assertFalse(GameState.images.slots[8].loaded);
        GameState.levelEnded = true;
        waitFor("the title is back", () -> canvas().mode == 0);
        toLevel(0);
        player().life = 1;
        put(player(), 480, 190);
        waitFor("the walker is placed", () -> find(1) != null);
        put(player(), worldX(find(1)), 190);
        waitFor("the player is lost", () -> player().state == 0);
        waitFor("the title is back", () -> canvas().mode == 0);
        assertEquals(GameState.viewWidth, canvas().title.image.getWidth());
        assertEquals(GameState.viewHeight, canvas().title.image.getHeight());
    }

    @Test
    public void j14_pauseAndResumeGoOnWhereTheGameWas() throws Exception {
        toLevel(0);
        put(player(), 250, 190);
        GameState.midlet.pauseApp();
        canvas().keyPressed(key(Canvas.RIGHT));
        frames(5);
        int x = worldX(player());
        frames(5);
        assertEquals(x, worldX(player()));
        GameState.midlet.startApp();
        frames(5);
        canvas().keyReleased(key(Canvas.RIGHT));
        assertTrue(worldX(player()) > x);
        assertEquals(1, canvas().mode);
    }

    @Test
    public void j16_dataAndImagesLoadFromPacks() throws Exception {
        toTitle();
        File dir = new File(GameJobsTest.class.getResource("/").toURI());
        byte[] tiles = new byte[64];
        tiles[1] = 10;
        InputStream in = GameJobsTest.class.getResourceAsStream("/tiles/til1.png");
        byte[] png = new byte[in.available()];
        new DataInputStream(in).readFully(png);
        Files.write(new File(dir, "a2b1.cmt").toPath(), pack("ti.a2s", tiles));
        Files.write(new File(dir, "a2b2.cmt").toPath(), pack("til1.png", png));
        try {
            new ResourceIndex();
            assertTrue(ResourceIndex.loaded);
            assertEquals(10, new TileInfo().data[1]);
            assertEquals(16, ImageLoader.createImage("/tiles/til1.png").getWidth());
            try {
                new LimitedStream("/data/o.a2s");
                fail("o.a2s is not in the packs");
            } catch (IOException expected) {
            }
        } finally {
            ResourceIndex.loaded = false;
            new File(dir, "a2b1.cmt").delete();
            new File(dir, "a2b2.cmt").delete();
        }

        // Packs in a jar are read through an inflating stream, which hands over a part of a large entry in one read
        byte[] data = new byte[100000];
        new Random(1).nextBytes(data);
        File jar = new File(dir, "packs.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        for (String name : new String[] {"a2b1.cmt", "a2b2.cmt"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(pack("big.a2s", data));
        }
        out.close();
        URL classes = ResourceIndex.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader phone = new URLClassLoader(new URL[] {jar.toURI().toURL(), classes}, null)) {
            Class<?> index = phone.loadClass("game.engine.ResourceIndex");
            Constructor<?> create = index.getDeclaredConstructor();
            create.setAccessible(true);
            create.newInstance();
            Method load = index.getDeclaredMethod("loadResource", String.class);
            load.setAccessible(true);
            assertEquals(true, load.invoke(null, "/data/big.a2s"));
            Field buffer = index.getDeclaredField("buffer");
            buffer.setAccessible(true);
            assertArrayEquals(data, (byte[]) buffer.get(null));
            Constructor<?> open = phone.loadClass("game.engine.LimitedStream").getDeclaredConstructor(String.class);
            open.setAccessible(true);
            byte[] read = new byte[data.length];
            assertEquals(data.length, ((InputStream) open.newInstance("/data/big.a2s")).read(read, 0, read.length));
            assertArrayEquals(data, read);
        } finally {
            jar.delete();
        }
    }

    // One entry: count, a spare word, the name as byte pairs that add up to each character, size, offset, data
    static byte[] pack(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeInt(0);
        out.writeByte(name.length());
        for (char c : name.toCharArray()) {
            out.writeByte(c / 2);
            out.writeByte(c - c / 2);
        }
        out.writeInt(data.length);
        out.writeInt(0);
        out.write(data);
        return bytes.toByteArray();
    }

    @Test
    public void j17_gameMidletCallsForTheGamesOwnMidlet() throws Exception {
        toLevel(0);
        GameMidlet game = GameState.midlet;
        game.setKeyFlag(3);
        assertTrue(game.isKeyFlagged(3));
        game.clearKeyFlag(3);
        assertFalse(game.isKeyFlagged(3));
        game.setKeyFlag(4);
        game.clearKeyFlags();
        assertFalse(game.isKeyFlagged(4));
        assertEquals(176, game.getScreenWidth());
        assertEquals(176, game.getScreenHeight());
        game.setMode(7);
        assertEquals(7, game.getMode());
        assertEquals(0, game.getLevel());
        game.restoreState(4);
        game.spawnSprite(5, 7, 0, 0, 0, 0);
        assertNotNull(find(5));
        game.resetSpritesOfType(5);
        assertNull(find(5));
        game.spawnSprite(5, 7, 0, 0, 0, 0);
        game.resetItems();
        assertNull(find(5));
        assertEquals(1, player().state);
        game.resetAllCounters();
        assertEquals(0, player().state);
        TextBox.selectedBox = -1;
        game.requestRedraw();
        waitFor("the next level is loaded", () -> game.getLevel() == 1);
        game.setStage(2);
        waitFor("the title is back", () -> canvas().mode == 0);
    }

    @Test
    public void j99_phoneEndsTheMidlet() throws Exception {
        toTitle();
        GameState.midlet.destroyApp(true);
        waitFor("the game loop stops", () -> !canvas().gameThread.isAlive());
    }
}
